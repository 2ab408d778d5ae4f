package com.garlavo.android.tracking.script;

import org.mozilla.javascript.RhinoException;

public class ScriptException extends RuntimeException
{
    public ScriptException(String msg)
    {
        super(msg);
    }

    /**
     * Wraps a RhinoException engine error as an unchecked exception.
     */
    public ScriptException(RhinoException e)
    {
        super(e);
    }
}
