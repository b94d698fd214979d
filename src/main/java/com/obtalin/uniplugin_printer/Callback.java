/*
 * Abstract callback that hands one Result to a subclass's invoke.
 */
package com.obtalin.uniplugin_printer;

public abstract class Callback {
    public abstract void invoke(Result result);
}
