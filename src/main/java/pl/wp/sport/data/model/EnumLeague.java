/*
 * Bare league constants; valueOf is case-sensitive, so lookups must use these exact lowercase
 * names.
 */
package pl.wp.sport.data.model;

public enum  EnumLeague{
    ek,
    pl,
    en,
    de,
    es,
    it,
    fr,
    cl,
    el,
    sw,
    f1,
    vb,
    nba,
    sj,
    eu,
    rio
}
