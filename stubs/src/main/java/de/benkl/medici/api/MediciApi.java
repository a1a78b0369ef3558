// Stand-in for Medici: the version of the API the mod offers.
package de.benkl.medici.api;

public final class MediciApi {
    private MediciApi() {
    }

    /** 3: coins, purses, houses and tickets. */
    public static int apiVersion() {
        return 3;
    }
}
