package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/** The server answers with a bare JSON array of News rows. */
public class Newses extends ArrayList<News> {
}
