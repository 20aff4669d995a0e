// Stand-in for FlexibleAdapter's IFilterable: a row the search text can filter.
package eu.davidea.flexibleadapter.items;

public interface IFilterable {
    /** true when the row matches the search text */
    boolean filter(String constraint);
}
