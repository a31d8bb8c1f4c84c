/*
 * Holds the parts of one text query (base JPQL, restriction strings with #{...} expressions and
 * the logical operator joining them) and hands them to a JPAQueryBuilder that owns the named
 * bindings. Call setJPAql before executeQueryLiteral, because the builder reads the JPQL's length.
 */
package com.cognizant.peg.core.util;

import com.cognizant.peg.core.common.LogicalOperatorEnum;

public class JPAQuery {

	private JPAQueryBuilder jpaQueryBuilder = null; 
	

	
	/**
	 * @return the jpaQueryBuilder
	 */
	public JPAQueryBuilder getJpaQueryBuilder() {
		return jpaQueryBuilder;
	}


	/**
	 * @param jpaQueryBuilder the jpaQueryBuilder to set
	 */
	public void setJpaQueryBuilder(JPAQueryBuilder jpaQueryBuilder) {
		this.jpaQueryBuilder = jpaQueryBuilder;
	}


	private String jpql=null;
	
	private String[] restrictions = null; 
	private LogicalOperatorEnum logOpEnum = null;
	public JPAQuery(String name, Object  obj)
	{
		
		jpaQueryBuilder = new JPAQueryBuilder(name, obj);
	}	
	public void bind(String name, Object obj)
	{
		jpaQueryBuilder.bind(name, obj);		
	}
	
	public void setJPAql(String jpaql) {
		this.jpql = jpaql;
	}
	
	public void setLogicalOperatorEnum(LogicalOperatorEnum logOpEnum){
		this.logOpEnum = logOpEnum;
	}

	public void setRestrictionExpressionStrings(String[] restrictions){
		// The array is cloned so later edits by the caller leave this query unchanged; a null
		// argument keeps whatever restrictions were set before.
		if(restrictions != null)
			this.restrictions = restrictions.clone();
	}

	public String executeQueryLiteral()
	{
		StringBuilder query = jpaQueryBuilder.buildQuery(jpql, restrictions, logOpEnum);		
		return query.toString();
	}

	private boolean cacheable = false;
	/**
	 * @return the cacheable
	 */
	public boolean isCacheable() {
		return cacheable;
	}


	/**
	 * @param cacheable the cacheable to set
	 */
	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

}
