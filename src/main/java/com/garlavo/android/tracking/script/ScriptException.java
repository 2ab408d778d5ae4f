package com.garlavo.android.tracking.script;

import org.mozilla.javascript.bz;

public class ScriptException extends RuntimeException
{
    public ScriptException(String msg)
    {
        super(msg);
    }

    /**
     * Wraps a bz engine error as an unchecked exception.
     */
    public ScriptException(bz e)
    {
        super(e);
    }
}
