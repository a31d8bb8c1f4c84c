/*
 * Turns an IQuery into an unexecuted JPA TypedQuery through the Criteria API. getQuery clears the
 * per-query state and creates a root, either from an entity class or from the parent entity of an
 * AdvanceSearchContext. In the second case buildEntityPath joins each other search entity under
 * that root, keyed by logical name. eval then turns the criteria tree into a Predicate: each
 * simple predicate is built by an operator class found by name, and child groups are folded in
 * with AND or OR. Ordering, distinct and paging come last; the fields hold one query's state, so
 * one instance must not build two queries at once.
 */
package com.cognizant.peg.core.util;

import com.cognizant.opserv.query.AdvanceSearchContext;
import com.cognizant.opserv.query.ExpressionCriteria;
import com.cognizant.opserv.query.ICriteria;
import com.cognizant.opserv.query.IExpressionCriteria;
import com.cognizant.opserv.query.IQuery;
import com.cognizant.opserv.query.InvalidQueryException;
import com.cognizant.opserv.query.SearchEntity;
import com.cognizant.opserv.query.SearchEntityAttribute;
import com.cognizant.opserv.query.WhereCriteria;
import com.cognizant.peg.core.dao.GenericDAO;
import com.cognizant.peg.core.logger.OpservLogger;
import com.cognizant.peg.core.logger.OpservLoggerFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Fetch;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@Scope("prototype")
public class JPAQueryGenerator {

	/**
	 * Predicate for each criterion evaluated so far, keyed by the criterion; eval also replaces a
	 * parent's entry as it folds child groups into it.
	 */
	private Map<ICriteria, Predicate> visitedCrit = new HashMap<ICriteria, Predicate>();

	private CriteriaBuilder criteriaBuilder;

	private AdvanceSearchContext advanceSearchCtx;

	/**
	 * Root of the current query; getEntityFrom falls back to it for the root search entity and for
	 * attributes that belong to no search entity.
	 */
	private Root from;

	/**
	 * Join per search-entity logical name, filled by buildEntityPath; the root entity itself never
	 * gets an entry.
	 */
	private Map<String, Join> entityJoins = new HashMap<String, Join>();

	/**
	 * Fetch per logical name, made only for entities marked fetch-with-parent in non-count
	 * queries; a child's fetch is made from its parent's entry.
	 */
	private Map<String, Fetch> entityFetch = new HashMap<String, Fetch>();

	private IQuery query;

	private static final OpservLogger LOGGER = OpservLoggerFactory.getOpservLogger(JPAQueryGenerator.class);

	@Autowired
	private GenericDAO genericDAO;

	

	/**
	 * Needs exactly one search entity without a parent. That entity starts an ordered list in
	 * which each other entity follows its parent, so every parent is joined before its children.
	 * Each child is then joined from its parent's join, or from the root when the parent has no
	 * join.
	 */
	private void buildEntityPath() {

		List<SearchEntity> orderedSearchEntities = new LinkedList<SearchEntity>();
		// Preserve the order for Iteration
		Iterator<SearchEntity> iter = advanceSearchCtx.getSearchEntities().iterator();
		while (iter.hasNext()) {
			SearchEntity searchEntity = iter.next();
			if (searchEntity.getParentSearchEntity() == null) {
				orderedSearchEntities.add(searchEntity);
			}
		}
		// Zero or several parentless entities leave no single start for the joins; getQuery
		// rethrows this RuntimeException as InvalidQueryException.
		if (orderedSearchEntities.size() != 1) {
			throw new RuntimeException(
					"The association of entities seems to be not defined properly. Cannot construct query");
		}
		// Entities already placed are skipped, because addToOrderedList also inserts missing
		// ancestors while it places a descendant.
		iter = advanceSearchCtx.getSearchEntities().iterator();
		while (iter.hasNext()) {
			SearchEntity searchEntity = iter.next();
			if (searchEntity.getParentSearchEntity() != null && !orderedSearchEntities.contains(searchEntity)) {
				addToOrderedList(orderedSearchEntities, searchEntity);
			}
		}

		for (SearchEntity searchEntity : orderedSearchEntities) {
			if (searchEntity.getParentSearchEntity() != null) {
				SearchEntity parent = searchEntity.getParentSearchEntity();
				String joinedBy = searchEntity.getJoinBy();

				// Parents come earlier in the list, so a null join here means the parent is the
				// root, and the else branch joins from the root instead.
				Join joinWith = entityJoins.get(parent.getLogicalName());
				Fetch fetchParent = entityFetch.get(parent.getLogicalName());

				Join join = null;
				Fetch fetch = null;

				if (joinWith != null) {
					join = joinWith.join(joinedBy);
					// Count queries select no entity, so no fetch is made for them. A parent that is
					// joined but not fetched can't carry a fetch, so its child is only joined.
					if (searchEntity.isFetchWithParent() && !query.isCountQuery() && fetchParent != null) {
						fetch = fetchParent.fetch(joinedBy);
					}

				} else {
					LOGGER.info("Join with Root :" + from.getModel().getBindableJavaType());
					join = from.join(joinedBy);
					if (searchEntity.isFetchWithParent() && !query.isCountQuery()) {
						fetch = from.fetch(joinedBy);
					}
				}

				if (join != null) {
					entityJoins.put(searchEntity.getLogicalName(), join);
				}
				if (fetch != null) {
					entityFetch.put(searchEntity.getLogicalName(), fetch);
				}
			}

		}
		LOGGER.info("Root :" + from.getModel().getBindableJavaType());
		Iterator<String> paths = entityJoins.keySet().iterator();
		while (paths.hasNext()) {
			String logicalName = paths.next();
			Path path = entityJoins.get(logicalName);

			LOGGER.info("Joins with : " + logicalName + "----" + path.getParentPath() + "===" + path.getModel().getBindableJavaType());
		}

	}

	/**
	 * Inserts the entity right after its parent, placing the parent and its ancestors first,
	 * recursively, when they are absent. For example, with root A, B under A and C under B,
	 * meeting C first gives [A, B, C]. A later sibling D of B then goes to index 1, giving [A, D,
	 * B, C], so siblings can swap order but parents stay ahead of their children.
	 */
	private void addToOrderedList(List<SearchEntity> orderedSearchEntities, SearchEntity searchEntity) {
		SearchEntity parent = searchEntity.getParentSearchEntity();
		if (parent == null) {
			return;
		}
		if (orderedSearchEntities.indexOf(parent) != -1) {
			orderedSearchEntities.add(orderedSearchEntities.indexOf(parent) + 1, searchEntity);
		} else {
			addToOrderedList(orderedSearchEntities, parent);
			orderedSearchEntities.add(orderedSearchEntities.indexOf(parent) + 1, searchEntity);
		}

	}

	/**
	 * Returns the join registered for the entity's logical name, or the root for a null entity or
	 * for one with no join, such as the root entity.
	 */
	private From getEntityFrom(SearchEntity searchEntity) {
		if (searchEntity != null && entityJoins.containsKey(searchEntity.getLogicalName())) {
			return entityJoins.get(searchEntity.getLogicalName());
		}
		return from;
	}

	/**
	 * Returns the TypedQuery with its where clause, ordering, distinct and paging set. A missing
	 * FROM, an unloadable class, a bad association or a failing criterion is rethrown as
	 * InvalidQueryException.
	 */
	public final Object getQuery(IQuery query) throws InvalidQueryException {
		if (query.getClass().isAssignableFrom(IQuery.class)) {
			throw new InvalidQueryException("Invalid Query type passed");
		}
		this.query = query;
		// Clearing first keeps joins, fetches and predicates from an earlier call on this instance
		// out of the new query.
		visitedCrit.clear();
		entityJoins.clear();
		entityFetch.clear();
		advanceSearchCtx = null;
		EntityManager em = genericDAO.getEntityManagerFromJPA();
		this.criteriaBuilder = em.getCriteriaBuilder();
		// The query is untyped, so its select can be either the root entity or a count.
		CriteriaQuery criteriaQuery = criteriaBuilder.createQuery();
		if (query.getFrom() != null) {
			// Only the exact AdvanceSearchContext class takes this branch; any other FROM object
			// is cast to an entity Class.
			if (query.getFrom().getClass().equals(AdvanceSearchContext.class)) {
				this.advanceSearchCtx = (AdvanceSearchContext) query.getFrom();
				SearchEntity fromSearchEntity = this.advanceSearchCtx.getParentSearchEntity();
				if (fromSearchEntity != null) {
					try {
						// The root type is the parent search entity's class, loaded by its fully
						// qualified name; a missing class becomes InvalidQueryException.
						this.from = criteriaQuery.from(Class.forName(fromSearchEntity.getFqEntityClassName()));
						criteriaQuery.select(this.from);
						buildEntityPath();
					} catch (ClassNotFoundException | RuntimeException e) {
						throw new InvalidQueryException(e);
					}
				}
			} else {
				this.from = criteriaQuery.from((Class) query.getFrom());
				criteriaQuery.select(this.from);
			}
			// A count query replaces the entity select with a distinct count of the root, so root
			// rows repeated by joins are counted once.
			if (query.isCountQuery()) {
				criteriaQuery.select(criteriaBuilder.countDistinct(this.from));
			}

			if (query.getCriteria() != null) {
				try {
					// eval looks each attribute up in the search context, and any RuntimeException
					// raised while doing so is rethrown as InvalidQueryException.
					criteriaQuery.where((Expression<Boolean>) eval(query.getCriteria()));
				} catch (RuntimeException e) {
					throw new InvalidQueryException("Cannot evaluate", e);
				}
			}
			if (query.getGroupBy() != null) {

			}
			// An order attribute that no search entity holds, or any order on an entity-class FROM,
			// is taken as a path on the root.
			if (query.getOrderBy() != null) {
				List<Order> orderByList = new ArrayList<Order>();
				for (com.cognizant.opserv.query.Order order : query.getOrderBy()) {
					SearchEntity searchEntity = advanceSearchCtx == null ? null : advanceSearchCtx
							.getSearchEntityContainingAttribute(order.getAttributeName());
					SearchEntityAttribute searchAttribute = searchEntity == null ? null : searchEntity
							.getAttribute(order.getAttributeName());
					String attrName = "";
					if (searchAttribute != null) {
						attrName = searchAttribute.getAttributeName();
					}

					// Without a search attribute, only the part after the first dot is used as the
					// path. For example, "emp.name" becomes "name" and "a.b.c" becomes "b.c".
					else if (order.getAttributeName().indexOf(".") != -1) {
						attrName = order.getAttributeName().substring(order.getAttributeName().indexOf(".") + 1);
					} else {
						attrName = order.getAttributeName();
					}

					From from = getEntityFrom(searchEntity);

					if (!order.isDescending()) {
						orderByList.add(criteriaBuilder.asc(from.get(attrName)));
					} else {
						orderByList.add(criteriaBuilder.desc(from.get(attrName)));
					}
				}
				criteriaQuery.orderBy(orderByList);
			}
			// Joins can return a root row once per joined child, so entity queries ask for
			// distinct rows; count queries already count distinct roots.
			if (!query.isCountQuery()) {
				criteriaQuery.distinct(true);
			}

			TypedQuery typedQuery = em.createQuery(criteriaQuery);
			// setFirstResult takes a zero-based row position and setMaxResults the page size.
			if (query.getPagination() != null) {
				int start = query.getPagination().getStartIndex();
				int maxRows = query.getPagination().getMaxRows();
				typedQuery.setFirstResult(start);
				typedQuery.setMaxResults(maxRows);
			}

			return typedQuery;
		} else {
			throw new InvalidQueryException("Missing FROM or Invalid Entity class specified for FROM");
		}

	}

	/**
	 * Only ExpressionCriteria trees are evaluated; every other ICriteria type is rejected.
	 */
	private Object eval(ICriteria crit) throws InvalidQueryException {
		if (crit instanceof ExpressionCriteria) {
			return eval((ExpressionCriteria) crit);
		} else {
			throw new InvalidQueryException("Given Criteria type is not supported for evaluation.");
		}
	}

	private String eval(WhereCriteria crit) throws InvalidQueryException {
		return crit.getWhereClause().toString();
	}

	/**
	 * The result combines this criterion's own simple predicate, if it has one, with the
	 * predicates of its child groups' members. Results live in visitedCrit, which the recursion
	 * shares, so the value returned is whatever has been folded into this criterion's entry.
	 */
	private Predicate eval(ExpressionCriteria crit) throws InvalidQueryException {
		// Attribute and operator may be empty only on a grouping criterion with children; a
		// logical operator with no children has nothing to combine.
		if (StringUtils.isEmpty(crit.getAttribute()) && (crit.getCriteriaList() == null || crit.getCriteriaList().isEmpty())) {
			throw new InvalidQueryException("Missing Attribute");
		}
		if (StringUtils.isEmpty(crit.getOperator()) && (crit.getCriteriaList() == null || crit.getCriteriaList().isEmpty())) {
			throw new InvalidQueryException("Missing Operator");
		}
		if (crit.getLogicalOperator() != null && (crit.getCriteriaList() == null || crit.getCriteriaList().isEmpty())) {
			throw new InvalidQueryException("Malformed " + crit.getLogicalOperator().toString() + " criteria");
		}

		// A criterion that already has an entry is not rebuilt, because that entry may already
		// hold folded children.
		if (!visitedCrit.containsKey(crit) && crit.hasSimplePredicate()) {

			// The search entity that holds the attribute decides whether the path starts from one
			// of its joins or from the root.
			SearchEntity searchEntity = this.advanceSearchCtx.getSearchEntityContainingAttribute(crit.getAttribute());
			if (searchEntity == null) {
				throw new InvalidQueryException("Couldn't resolve for expression. Attribute : " + crit.getAttribute()
						+ " doesn't have any mapping associated.");
			}

			From from = getEntityFrom(searchEntity);

			LOGGER.info("searchEntity : " + searchEntity.getFqEntityClassName());

			if (from == null) {
				throw new InvalidQueryException(
						"Couldn't resolve for expression. Attribute : " + crit.getAttribute() + " has no Root/From/Join object");
			}
			LOGGER.info("From : " + from.getModel().getBindableJavaType());
			SearchEntityAttribute searchAttr = searchEntity.getAttribute(crit.getAttribute());

			// The processor class is looked up by convention: <operator>Impl in this package
			Class clazz;
			try {
				// For example, operator LesserThan loads LesserThanImpl from JPACriteriaBuilder's
				// package, and an unknown operator fails here.
				clazz = Class.forName(JPACriteriaBuilder.class.getPackage().getName() + "." + crit.getOperator() + "Impl");
			} catch (ClassNotFoundException e) {
				throw new InvalidQueryException(
						"Couldn't resolve for expression. No suitable processor found for operator = " + crit.getOperator());
			}
			Constructor cons;
			Object processor;
			try {
				// Each processor needs a public constructor with exactly these four parameter
				// types, as LesserThanImpl and the other Impl classes declare.
				cons = clazz.getConstructor(CriteriaBuilder.class, IExpressionCriteria.class, From.class,
						SearchEntityAttribute.class);
				processor = cons.newInstance(criteriaBuilder, crit, from, searchAttr);
			} catch (InstantiationException | NoSuchMethodException | SecurityException | InvocationTargetException
					| IllegalAccessException e) {

				throw new InvalidQueryException(
						"Couldn't resolve for expression. No suitable processor found for operator = " + crit.getOperator(), e);
			}
			Method m;
			try {
				// getMethod searches public methods, inherited ones included, so evaluate may be
				// declared on a superclass; it takes no arguments.
				m = clazz.getMethod("evaluate");
			} catch (NoSuchMethodException | SecurityException e) {
				throw new InvalidQueryException(
						"Couldn't resolve for expression. Unable to evaluate the criteria operator = " + crit.getOperator(), e);
			}

			Predicate evalPredicate;
			try {
				evalPredicate = (Predicate) m.invoke(processor);
				System.out.println("evalPredicate : " + crit.getAttribute());
			} catch (IllegalAccessException e) {
				throw new InvalidQueryException(
						"Couldn't resolve for expression. Exception in evaluating the criteria operator = " + crit.getOperator(),
						e);

			} catch (IllegalArgumentException e) {
				throw new InvalidQueryException(
						"Couldn't resolve for expression. Exception in evaluating the criteria operator = " + crit.getOperator(),
						e.getCause());

			} catch (InvocationTargetException e) {
				// An exception thrown inside evaluate is unwrapped, so the caller sees the
				// processor's own error.
				throw new InvalidQueryException(e.getTargetException());
			}

			visitedCrit.put(crit, evalPredicate);
		}

		// A null child list is treated as empty. Only children with a logical operator are walked:
		// each member is evaluated and, if it has a simple predicate, folded into this criterion's
		// predicate with that child's operator.
		for (IExpressionCriteria child : crit.getCriteriaList() == null ? new ArrayList<IExpressionCriteria>()
				: crit.getCriteriaList()) {
			LOGGER.info("Looping into the criteria List of " + crit.getAttribute());
			if (child.getLogicalOperator() != null) {

				for (IExpressionCriteria grandchild : child.getCriteriaList()) {

					eval(grandchild);
					if (grandchild.hasSimplePredicate()) {
						// For example, own predicate P and an OR child with members G1 and G2 give
						// or(or(P, G1), G2); with no P, G1 is taken as it is and the result is
						// or(G1, G2).
						Predicate currentPredicate = visitedCrit.get(crit);
						// A criterion without its own predicate starts from its first child's.
						if (currentPredicate == null) {
							visitedCrit.put(crit, visitedCrit.get(grandchild));
							continue;
						}
						// The operator is compared case-insensitively; anything other than AND or
						// OR leaves the predicate unchanged.
						if ("AND".equalsIgnoreCase(child.getLogicalOperator().toString())) {
							visitedCrit.put(crit, criteriaBuilder.and(currentPredicate, visitedCrit.get(grandchild)));
						}
						if ("OR".equalsIgnoreCase(child.getLogicalOperator().toString())) {
							visitedCrit.put(crit, criteriaBuilder.or(currentPredicate, visitedCrit.get(grandchild)));
						}
					}
				}

			}

		}

		// Null when the criterion has no simple predicate and no member that could be folded in.
		return visitedCrit.get(crit);
	}

}
