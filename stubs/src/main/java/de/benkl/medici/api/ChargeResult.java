// Stand-in for Medici: how charging a player went.
package de.benkl.medici.api;

public enum ChargeResult {
    PAID,
    CANT_AFFORD,
    /** Nothing charged: the purse isn't registered or the amount isn't positive. */
    REFUSED
}
