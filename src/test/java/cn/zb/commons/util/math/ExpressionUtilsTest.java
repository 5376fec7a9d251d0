/*
 * Tests ExpressionUtils' evaluation of arithmetic formulas with named numeric variables, with
 * results as double, int or long. It covers negative values, names that sit inside longer names,
 * division by zero, and isValidExpression's check against a list of allowed variable names.
 */
package cn.zb.commons.util.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ExpressionUtilsTest {

    @Test
    public void computesFormulasWithVariables() throws Exception {
        Map<String, Number> params = new HashMap<String, Number>();
        params.put("a", 2);
        params.put("b", 3.5);
        // 2 * 3.5 + 2 = 9.
        assertEquals(9.0, ExpressionUtils.getDoubleValue(params, "a*b+2"), 1e-9);
        // 7 / 2 gives 3 as an int.
        assertEquals(3, ExpressionUtils.getIntValue("7/2"));
        // 2 * 3.5 = 7, returned as a long.
        assertEquals(7L, ExpressionUtils.getLongValue(params, "a*b"));
    }

    @Test
    public void negativeValueIsSubstitutedAsANumber() throws Exception {
        Map<String, Number> params = new HashMap<String, Number>();
        params.put("a", -3);
        // The expected 8 is 5 - (-3), so -3 acts as a single number.
        assertEquals(8.0, ExpressionUtils.getDoubleValue(params, "5-a"), 1e-9);
    }

    @Test
    public void aNameInsideALongerNameIsLeftToIt() throws Exception {
        Map<String, Number> params = new HashMap<String, Number>();
        params.put("a", 2);
        params.put("ab", 10);
        params.put("ba", 100);
        // 10 - 2 + 100 = 108, which holds only if a is not replaced inside ab or ba.
        assertEquals(108.0, ExpressionUtils.getDoubleValue(params, "ab-a+ba"), 1e-9);
    }

    @Test(expected = ArithmeticException.class)
    public void divisionByZeroThrows() throws Exception {
        // Even with a double result, 1/0 throws ArithmeticException rather than giving infinity.
        ExpressionUtils.getDoubleValue("1/0");
    }

    @Test
    public void validatesExpressions() {
        assertTrue(ExpressionUtils.isValidExpression(Arrays.asList("a", "b"), "a/b+1"));
        assertFalse(ExpressionUtils.isValidExpression(Arrays.asList("a", "b"), "a*/b"));
        assertFalse(ExpressionUtils.isValidExpression(Arrays.asList("a"), "'x' + a"));
        // A doubled operator, a string literal and an empty expression are each rejected.
        assertFalse(ExpressionUtils.isValidExpression(Arrays.asList("a"), ""));
    }
}
