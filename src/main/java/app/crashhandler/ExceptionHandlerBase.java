/*
 * Abstract Kotlin main-coroutine dispatcher that also implements Delay; its public marker-taking
 * constructor just delegates to the private no-argument one.
 */
package app.crashhandler;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.Delay;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ExceptionHandlerBase extends MainCoroutineDispatcher implements Delay {
    public ExceptionHandlerBase(DefaultConstructorMarker constructorMarker) {
        this();
    }

    private ExceptionHandlerBase() {}
}
