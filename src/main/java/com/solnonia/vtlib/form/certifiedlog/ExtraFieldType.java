/*
 * Names the extra-field groups; each constant's name is used as an XML element name.
 */
package com.solnonia.vtlib.form.certifiedlog;

enum ExtraFieldType {
    milesDriven,
    shipmentOnTruck,
    shipmentUnloaded
}
