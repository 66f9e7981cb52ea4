/*
 * Empty package-private class with no members or behavior.
 */
package com.solnonia.vtlib.form.certifiedlog;

class PdfFormStub {
}
