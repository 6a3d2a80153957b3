// Stands in for the native face algorithm's face attributes.
package com.dtf.toyger.base.face;

public class ToygerFaceAttr {
    public boolean hasFace;
}
