// Stand-in for FlexibleAdapter's IFilterable under its obfuscated name.
package eu.davidea.flexibleadapter.b;

public interface b_2 {
    /** filter: true when the row matches the search text */
    boolean a(String constraint);
}
