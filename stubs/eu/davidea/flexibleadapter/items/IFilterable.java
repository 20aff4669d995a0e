// Stand-in for FlexibleAdapter's IFilterable: the real-named form of b_2, one type with it.
package eu.davidea.flexibleadapter.items;

import eu.davidea.flexibleadapter.b.b_2;

public interface IFilterable extends b_2 {
    boolean filter(String constraint);

    @Override
    default boolean a(String constraint) {
        return filter(constraint);
    }
}
