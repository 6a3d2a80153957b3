// Stands in for the native face algorithm's per-frame state.
package com.dtf.toyger.base.face;

public class ToygerFaceState {
    public int messageCode;
    public int staticMessage;
}
