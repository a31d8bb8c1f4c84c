/*
 * Assembles a JPQL string by appending a WHERE clause built from restriction templates: each
 * #{...} expression in a restriction is evaluated through a shared IndigoELImpl holding the bound
 * objects, and a restriction is kept only when every expression yields non-empty text. Kept
 * restrictions are joined by the given logical operator, or OR when none is given, and a parse
 * failure drops that restriction instead of failing the query.
 */
package com.cognizant.peg.core.util;

import com.cognizant.peg.core.common.LogicalOperatorEnum;
import com.cognizant.peg.core.el.IndigoELImpl;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPAQueryBuilder {

	
	private static final Logger LOGGER = LoggerFactory.getLogger(JPAQueryBuilder.class);

	private final IndigoELImpl  indigoELImpl = new IndigoELImpl();

	/**
	 * @return the indigoELImpl
	 */
	public IndigoELImpl  getIndigoELImpl() {
		return indigoELImpl;
	}


	/**
     * Constructor
     * @param name name to bind the object under
     * @param obj object to bind
     */
    public JPAQueryBuilder(String name,Object  obj) {
    	indigoELImpl.bind(name, obj);
    } 
   	
	public void bind(String name, Object obj)
	{
		indigoELImpl.bind(name, obj);		
	}
    /**
    * Appends the resolved restrictions to the given query.
    * @param jpaql
    * @param restrictions
    * @param logOpEnum
    * @return the complete query
    */
    public StringBuilder buildQuery(String jpaql, String[] restrictions, LogicalOperatorEnum logOpEnum)
    {
    		// When no restriction survives, an empty string is appended, so the JPQL comes back
    		// unchanged.
    		StringBuilder jpaQuery = new StringBuilder (jpaql.length());
    		jpaQuery.append(jpaql);
    		StringBuilder restriction = filterRestrictions(restrictions, logOpEnum);
    		jpaQuery.append(restriction.toString());
    		return jpaQuery;
    }
    
    /**
    * Builds the WHERE clause from the restrictions whose expressions resolve,
    * joined by the logical operator (OR when none is given).
    * 
    * @param restrictions
    * @param logOpEnum
    * @return the WHERE clause, empty if no restriction applies
    */
    private StringBuilder filterRestrictions(String[] restrictions, LogicalOperatorEnum logOpEnum)
    {
		LogicalOperatorEnum logOperatorEnum = null;
		if(logOpEnum == null){
			logOperatorEnum = LogicalOperatorEnum.OR;
		}else{
			logOperatorEnum = logOpEnum;
		}
		// A null restrictions array counts as empty.
		int size = restrictions == null ? 0 : restrictions.length;
		String queryString;
		ArrayList<String> restrictFrag = new ArrayList<String>();
		StringBuilder restrictBuild = new StringBuilder();
		StringBuilder stringBuilder = null;
		for(int i=0;i<size;i++)
		{
			queryString = restrictions[i];
			stringBuilder = expressionParser(queryString);
			if(stringBuilder != null){
				restrictFrag.add(stringBuilder.toString());
			}
		}
		
		int fragSize = restrictFrag.size();
		// e.g. the fragments a = 1 and b = 2 joined with AND give " WHERE a = 1 AND b = 2"; the
		// operator text comes from the enum's toString.
		for(int i=0;i<restrictFrag.size();i++)
		{
			if(i==0)
				restrictBuild.append(" WHERE ");
			restrictBuild.append(restrictFrag.get(i));
			if(i!=fragSize-1)
				restrictBuild.append(" " + logOperatorEnum + " ");
		}
		
		return restrictBuild;
	}    
    
    /**
    * Replaces each #{...} expression with its value.
    * @param queryString
    * @return the resolved restriction, or null if an expression has no value
    */
    private StringBuilder expressionParser(String queryString)
    {  
		try {
			// Keeping the delimiters as tokens splits "e.id = #{emp.id}" into "e.id = ", "#",
			// "{emp.id" and "}", which are put back together as the expression #{emp.id}.
			StringTokenizer tokens = new StringTokenizer(queryString , "#}", true);
			StringBuilder jpaQLBuilder = new StringBuilder(queryString.length());
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				if ("#".equals(token) && tokens.hasMoreTokens()) {
					String expressionToken = tokens.nextToken();
					// A # not followed by {, or an opening with no closing brace after it, is
					// copied through unchanged.
					if (expressionToken.charAt(0) == '{' && tokens.hasMoreTokens()) {
						String expression = token + expressionToken + tokens.nextToken();
						String expressionValue = indigoELImpl.getMethodValue(expression);
						// A null or empty value, such as from an unbound name, discards the whole
						// restriction.
						if ((expressionValue  != null) && (expressionValue .length() > 0)) {
							jpaQLBuilder.append(expressionValue);
						}
						else {
							return null;
						}
					}
					else {
						jpaQLBuilder.append(token).append(expressionToken);
					}
				}
				else {
					jpaQLBuilder.append(token);
				}			
			}
			return jpaQLBuilder;
		} catch (Exception e) {
				LOGGER.info("======== JPAQueryBuilder======== Error parsing expression==========");
				return null;
			}
    }
}
