/*
 * Base for the operator-specific classes that each turn one criteria into a JPA Predicate: a
 * subclass constructor passes its operator name, which must match the criteria's, then sets
 * validTypes, and evaluate checks the value against validTypes before calling the subclass's
 * render. The static maps supply the SQL operator text for error messages and the % wildcards that
 * LIKE-style subclasses add to their values.
 */
package com.cognizant.peg.core.util;

import com.cognizant.opserv.query.ICriteriaEvaluator;
import com.cognizant.opserv.query.IExpressionCriteria;
import com.cognizant.opserv.query.InvalidQueryException;
import com.cognizant.opserv.query.QueryProcessorUtils;
import com.cognizant.opserv.query.SearchEntityAttribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.From;

import org.springframework.util.ClassUtils;

public abstract class JPACriteriaBuilder implements ICriteriaEvaluator {
    private CriteriaBuilder cb;
    private From entity;
    private IExpressionCriteria crit;
    private SearchEntityAttribute searchAttr;
    private String operator;
    /**
     * Each subclass constructor assigns this after calling super; preValidateValue iterates it, so
     * it must be set before evaluate runs.
     */
    protected List<Class> validTypes;
    /**
     * Used here only to show the operator's SQL form in the invalid-type message.
     */
    static final Map<String, String> operatorMap = new HashMap<String, String>();
    static final Map<String, String> suffixMap = new HashMap<String, String>();
    static final Map<String, String> prefixMap = new HashMap<String, String>();

    static {
        operatorMap.put("Eq", "=");
        operatorMap.put("NotEq", "<>");
        operatorMap.put("In", "IN");
        operatorMap.put("NotIn", "NOT IN");
        operatorMap.put("Like", "LIKE");
        operatorMap.put("NotLike", "NOT LIKE");
        operatorMap.put("StartsWith", "LIKE");
        operatorMap.put("EndsWith", "LIKE");
        operatorMap.put("GreaterThan", ">");
        operatorMap.put("GreaterThanEqTo", ">=");
        operatorMap.put("LesserThan", "<");
        operatorMap.put("LesserThanEqTo", "<=");
        operatorMap.put("IsNull", "IS NULL");
        operatorMap.put("IsNotNull", "IS NOT NULL");

        // prefix/suffix for attribute value
        suffixMap.put("StartsWith", "%");
        // StartsWith gets only a trailing %, EndsWith only a leading %, Like and NotLike both;
        // operators without an entry get an empty string in EndsWithImpl.
        prefixMap.put("EndsWith", "%");
        prefixMap.put("Like", "%");
        suffixMap.put("Like", "%");
        prefixMap.put("NotLike", "%");
        suffixMap.put("NotLike", "%");
    }

    protected JPACriteriaBuilder(
        CriteriaBuilder cb, String operator, IExpressionCriteria crit, From entity,
        SearchEntityAttribute searchAttr) throws InvalidQueryException {
        this.cb = cb;
        this.entity = entity;
        this.operator = operator;
        this.crit = crit;
        this.searchAttr = searchAttr;

        // The comparison ignores case, so a criteria operator of endswith is accepted by the
        // EndsWith subclass.
        if (!this.operator.equalsIgnoreCase(crit.getOperator())) {
            throw new InvalidQueryException("Cannot process operator '" + crit.getOperator() +
                "' using class : " + this.getClass().getCanonicalName());
        }
    }

    /**
     * Leaves searchAttr null, so getResolvedAttributeName derives the name from the criteria
     * attribute.
     */
    protected JPACriteriaBuilder(CriteriaBuilder cb, String operator, IExpressionCriteria crit,
        From entity) throws InvalidQueryException {
        this.cb = cb;
        this.entity = entity;
        this.operator = operator;
        this.crit = crit;

        if (!this.operator.equalsIgnoreCase(crit.getOperator())) {
            throw new InvalidQueryException("Cannot process operator '" + crit.getOperator() +
                "' using class : " + this.getClass().getCanonicalName());
        }
    }

    /**
     * Returns true when child is parent itself or assignable to it under Spring ClassUtils, e.g.
     * Integer against Number; a value whose class is exactly Object never matches, even when
     * Object is listed.
     */
    private boolean checkIfSameType(Class parent, Class child) {
        if (child.equals(Object.class)) { // Prevent Object from matching any
                                          // types
            return false;
        } else if (parent.equals(child)) {
            return true;
        } else {
            return ClassUtils.isAssignable(parent, child);
        }
    }

    private String getClassNames() {
        return QueryProcessorUtils.delimitArrayWithComma(validTypes.toArray());
    }

    public final IExpressionCriteria getCriteria() {
        return crit;
    }

    public final From getEntity() {
        return entity;
    }

    public final SearchEntityAttribute getSearchAttr() {
        return searchAttr;
    }

    public final CriteriaBuilder getCriteriaBuilder() {
        return cb;
    }

    /**
     * A search attribute, when present, takes precedence; otherwise only the text after the first
     * dot is kept, so emp.address.city gives address.city and name stays name.
     */
    String getResolvedAttributeName() {
        if (searchAttr != null) {
            return searchAttr.getAttributeName();
        } else if (crit.getAttribute().indexOf(".") != -1) {
            return crit.getAttribute().substring((crit.getAttribute().indexOf(".") + 1));
        } else {
            return crit.getAttribute();
        }
    }

    private void preValidateValue() throws InvalidQueryException {
        Object value = crit.getValue();

        // IsNull and IsNotNull skip both checks, so their value may be null or of any type.
        if (!(crit.getOperator().equalsIgnoreCase("IsNull") ||
                crit.getOperator().equalsIgnoreCase("IsNotNull"))) {
            if (value == null) {
                throw new InvalidQueryException("Value cannot be NULL. Please use IS NULL instead");
            }

            boolean isValidType = false;

            // Stops at the first listed type that accepts the value's class; the order of the list
            // does not change the outcome.
            for (Class vType : validTypes) {
                isValidType = checkIfSameType(vType, value.getClass());

                if (isValidType) {
                    break;
                }
            }

            if (!isValidType) {
                throw new InvalidQueryException("Type of Value provided for the attribute : " +
                    getCriteria().getAttribute() + " with operator " +
                    operatorMap.get(getCriteria().getOperator()) + " is invalid [" +
                    getCriteria().getValue()
                                .getClass()
                                .getName() + "]." + " Expected Types = " + getClassNames());
            }
        }
    }

    /**
     * Enforces validate-then-render, so subclasses implement only render and get a non-null value
     * of an allowed type, except for the null operators.
     */
    public Object evaluate() throws InvalidQueryException {
        preValidateValue();

        return render();
    }

    abstract Object render() throws InvalidQueryException;
}
