package cn.zb.commons.util.collection;

import com.google.common.base.Joiner;
import com.google.common.base.Joiner.MapJoiner;

/**
 * Joiners for writing collections and maps into log lines.
 */
public class MatrixCollectionUtils {

    public static final Joiner argsJoiner = Joiner.on(",").useForNull("null");

    public static final MapJoiner mapJoiner = argsJoiner.withKeyValueSeparator("=");
}
