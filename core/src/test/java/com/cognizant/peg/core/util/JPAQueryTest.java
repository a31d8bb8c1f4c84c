/*
 * Checks that JPAQuery fills EL placeholders in restriction strings from a bound object and
 * appends the restrictions to a JPQL base, and that an unbound name evaluates to null.
 */
package com.cognizant.peg.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cognizant.peg.core.common.LogicalOperatorEnum;
import com.cognizant.peg.core.el.IndigoELImpl;

import java.util.GregorianCalendar;

import org.junit.Test;

public class JPAQueryTest {

	/**
	 * Fixed getter values, one for each rendering case: a quote in a string, a date, a null and a
	 * Character.
	 */
	public static class Filter {
		public String getName() {
			return "O'Brien";
		}

		public java.util.Date getHired() {
			return new GregorianCalendar(2020, 0, 2).getTime();
		}

		public Character getGrade() {
			return 'A';
		}

		public String getNothing() {
			return null;
		}
	}

	@Test
	public void buildsRestrictionsFromBoundObject() {
		JPAQuery query = new JPAQuery("f", new Filter());
		query.setJPAql("SELECT e FROM Employee e");
		// With no restrictions the JPQL comes back unchanged.
		assertEquals("SELECT e FROM Employee e", query.executeQueryLiteral());
		query.setRestrictionExpressionStrings(new String[] { "e.name = '#{f.getName}'", "e.hired = '#{f.getHired}'",
				"e.nick = '#{f.getNothing}'", "e.grade = #{f.getGrade}", "e.boss = '#{g.getName}'" });
		// The quote in the name is doubled, the Date prints as year-month-day digits, the
		// Character gains quotes, and the restrictions on a null value and on unbound g are
		// dropped; the rest are joined with OR by default.
		assertEquals("SELECT e FROM Employee e WHERE e.name = 'O''Brien' OR e.hired = '2020-01-02' OR e.grade = 'A'",
				query.executeQueryLiteral());

		query.setLogicalOperatorEnum(LogicalOperatorEnum.AND);
		query.setRestrictionExpressionStrings(new String[] { "e.name = '#{f.getName}'", "e.grade = #{f.getGrade}" });
		assertEquals("SELECT e FROM Employee e WHERE e.name = 'O''Brien' AND e.grade = 'A'", query.executeQueryLiteral());
	}

	@Test
	public void unboundNameGivesNull() {
		// An unbound name gives null rather than an exception.
		assertNull(new IndigoELImpl().getMethodValue("#{g.getName}"));
	}
}
