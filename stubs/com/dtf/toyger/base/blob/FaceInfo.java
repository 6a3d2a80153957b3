// Stands in for the native face algorithm's upload info; nothing of it is read.
package com.dtf.toyger.base.blob;

public class FaceInfo {
}
