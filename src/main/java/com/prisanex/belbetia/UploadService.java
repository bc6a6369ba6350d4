package com.prisanex.belbetia;

import s8.b0_2;
import s8.g0_2;

interface UploadService {
    @f9.l_2
    @f9.o_2("e7upload.php")
    d9.b_2 upload(
            @f9.q_2 b0_2.b_2 image,
            @f9.q_2("file") g0_2 filename,
            @f9.q_2("title") g0_2 title,
            @f9.q_2("uid") g0_2 uid
    );
}
