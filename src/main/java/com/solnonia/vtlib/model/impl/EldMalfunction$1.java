package com.solnonia.vtlib.model.impl;

/**
 * Has no members and carries no state or behavior.
 */
class EldMalfunction$1 {}
