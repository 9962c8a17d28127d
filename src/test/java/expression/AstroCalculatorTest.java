package expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AstroCalculatorTest {

	@Test
	public void expressionUsesTheVariablesCurrentValues() throws ValueParseException {
		// Variables are shared by name, and calculate reads their value at call time: 125 % 60 +
		// 50 / 2 = 30, then 170 % 60 + 25 = 75.
		AstroVariable.named("sec").set(125);
		AstroVariable.named("bat").set(50);
		AstroCalculator calculator = new AstroCalculator();
		assertEquals(30, calculator.calculate("sec % 60 + bat / 2").getValue(), 1e-9);
		AstroVariable.named("sec").set(170);
		assertEquals(75, calculator.calculate("sec % 60 + bat / 2").getValue(), 1e-9);
		// A number directly before a constant multiplies it.
		assertEquals(2 * Math.PI, AstroCalculator.parse("2pi").getValue(), 1e-9);
	}

	@Test
	public void malformedExpressionAndUnknownVariableAreRefusedWithTheirReason() {
		AstroCalculator calculator = new AstroCalculator();
		assertRefused(calculator, "2 * (sec", null);
		assertRefused(calculator, "sec + foo", "foo");
		// Empty text is refused as well, with a reason.
		assertRefused(calculator, "", null);
		try {
			// validate refuses a dangling operator just as calculate does.
			calculator.validate("hum +");
			fail("validate accepted a dangling operator");
		} catch (ValueParseException e) {
			assertTrue(e.getDetails().length() > 0);
		}
	}

	private static void assertRefused(AstroCalculator calculator, String text, String named) {
		try {
			calculator.calculate(text);
			fail("accepted " + text);
		} catch (ValueParseException e) {
			assertTrue(e.getDetails(), e.getDetails() != null && e.getDetails().length() > 0);
			if (named != null) {
				assertTrue(e.getDetails(), e.getDetails().contains(named));
			}
		}
	}
}
