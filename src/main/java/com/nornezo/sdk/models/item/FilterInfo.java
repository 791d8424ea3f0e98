package com.nornezo.sdk.models.item;

import java.util.List;

/**
 * The filter options of a list screen: areas, types and years.
 */
public class FilterInfo {
    public List<FilterItem> area;
    public List<FilterItem> type;
    public List<FilterItem> year;
}
