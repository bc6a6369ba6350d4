package app.crashhandler;

import h8.f2_2;
import h8.t0_2;

import y7.g_2;

public abstract class ExceptionHandlerBase extends f2_2 implements t0_2 {
    /**
     * The marker argument is ignored; both constructors build the same state.
     */
    public ExceptionHandlerBase(g_2 constructorMarker) {
        this();
    }

    private ExceptionHandlerBase() {}
}
