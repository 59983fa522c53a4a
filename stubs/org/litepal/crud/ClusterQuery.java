// Stand-in for LitePal 1.x (org.litepal:core, not served by a registry): a query built by
// DataSupport.where(...), run by find(...).
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String[] mConditions;

    ClusterQuery(String[] conditions) {
        mConditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, mConditions);
    }
}
