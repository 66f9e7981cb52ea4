/*
 * Ignores every selection, letting a detached areas fragment call its listener without a null
 * check.
 */
package com.solnonia.vtlib.form.perform;

final class NoOpAreaSelectionListener implements AreaSelectionListener {
    @Override
    public void onAreaSelected(String area, String formName) {
    }
}
