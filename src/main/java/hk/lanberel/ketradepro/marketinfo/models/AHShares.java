package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/** The server answers with a bare JSON array of AHStock rows. */
public class AHShares extends ArrayList<AHStock> {
}
