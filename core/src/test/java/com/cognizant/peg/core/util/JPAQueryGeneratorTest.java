/*
 * Runs searches end to end against the JPAQueryGenerator bean of a real Spring context over
 * Hibernate and an in-memory H2 database. Four employees in two departments are stored once before
 * all tests. Each test builds SearchEntity trees and criteria, turns them into a TypedQuery
 * through the generator, and compares employee names or counts. The tests cover every comparison
 * operator, grouped criteria, joins and fetches, ordering, paging, counting, an entity class as
 * source and the queries the generator must reject.
 */
package com.cognizant.peg.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cognizant.opserv.query.AdvanceSearchContext;
import com.cognizant.opserv.query.ExpressionCriteria;
import com.cognizant.opserv.query.IExpressionCriteria;
import com.cognizant.opserv.query.InvalidQueryException;
import com.cognizant.opserv.query.Order;
import com.cognizant.opserv.query.Pagination;
import com.cognizant.opserv.query.SearchEntity;
import com.cognizant.opserv.query.SearchQuery;
import com.cognizant.peg.core.common.LogicalOperatorEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.TypedQuery;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * Runs searches through the JPAQueryGenerator bean of a Spring context, on Hibernate and H2.
 */
public class JPAQueryGeneratorTest {

	@Entity
	public static class Department {
		@Id
		public Integer id;
		public String name;
		@OneToMany(mappedBy = "dept")
		public List<Employee> staff;
	}

	/**
	 * nick is null for bob and dan, which gives the IsNull and IsNotNull cases their rows.
	 */
	@Entity
	public static class Employee {
		@Id
		public Integer id;
		public String name;
		public Integer salary;
		public String nick;
		@ManyToOne
		public Department dept;
	}

	/**
	 * The component scan finds JPAQueryGenerator and GenericDAO; Spring's persistence support
	 * injects an EntityManager from the factory below.
	 */
	@Configuration
	@ComponentScan("com.cognizant.peg.core")
	static class Config {
		@Bean
		public LocalContainerEntityManagerFactoryBean entityManagerFactory() {
			LocalContainerEntityManagerFactoryBean emf = new LocalContainerEntityManagerFactoryBean();
			// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between the separate
			// connections that DriverManagerDataSource opens.
			emf.setDataSource(new DriverManagerDataSource("jdbc:h2:mem:search;DB_CLOSE_DELAY=-1"));
			// Scanning this class's package registers the nested Department and Employee entities.
			emf.setPackagesToScan(JPAQueryGeneratorTest.class.getPackage().getName());
			emf.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
			// Hibernate creates the tables from the entities at startup and drops them when the
			// context closes.
			emf.getJpaPropertyMap().put("hibernate.hbm2ddl.auto", "create-drop");
			return emf;
		}
	}

	private static AnnotationConfigApplicationContext context;

	@BeforeClass
	public static void storeRows() {
		// Built once, so all tests share the rows and must only read them.
		context = new AnnotationConfigApplicationContext(Config.class);
		// An EntityManager taken straight from the factory is not container-managed, so it runs
		// its own resource-local transaction.
		EntityManager em = context.getBean(EntityManagerFactory.class).createEntityManager();
		em.getTransaction().begin();
		Department sales = department(em, 1, "Sales");
		Department it = department(em, 2, "IT");
		// Salaries run from 100 to 400 in steps of 100, only anna and nan have nicks, and the
		// departments hold two employees each.
		employee(em, 1, "anna", 100, "A", sales);
		employee(em, 2, "bob", 200, null, it);
		employee(em, 3, "nan", 300, "N", it);
		employee(em, 4, "dan", 400, null, sales);
		em.getTransaction().commit();
		em.close();
	}

	@AfterClass
	public static void close() {
		context.close();
	}

	private static Department department(EntityManager em, int id, String name) {
		Department d = new Department();
		d.id = id;
		d.name = name;
		em.persist(d);
		return d;
	}

	private static void employee(EntityManager em, int id, String name, int salary, String nick, Department dept) {
		Employee e = new Employee();
		e.id = id;
		e.name = name;
		e.salary = salary;
		e.nick = nick;
		e.dept = dept;
		em.persist(e);
	}

	/**
	 * Search names may differ from JPA fields, so empName must map to name.
	 */
	private static SearchEntity emp() {
		SearchEntity emp = new SearchEntity("emp", Employee.class.getName());
		emp.addAttribute("empName", "name");
		emp.addAttribute("salary", "salary");
		emp.addAttribute("nick", "nick");
		return emp;
	}

	private static SearchEntity dept() {
		SearchEntity dept = new SearchEntity("dept", Department.class.getName());
		dept.addAttribute("deptName", "name");
		return dept;
	}

	private static SearchQuery search(boolean fetchDept) {
		SearchEntity emp = emp();
		// dept is reached through Employee.dept; emp is passed both as parent and as first list
		// entry because name lookups scan only the list.
		SearchEntity dept = new SearchEntity("dept", Department.class.getName(), emp, "dept", fetchDept);
		dept.addAttribute("deptName", "name");
		return new SearchQuery(new AdvanceSearchContext(emp, emp, dept));
	}

	private static SearchQuery search(ExpressionCriteria criteria) {
		SearchQuery query = search(false);
		query.setCriteria(criteria);
		return query;
	}

	private static Object run(SearchQuery query) throws InvalidQueryException {
		// The generator returns an untyped object, cast here to TypedQuery.
		TypedQuery<?> typedQuery = (TypedQuery<?>) context.getBean(JPAQueryGenerator.class).getQuery(query);
		// A count query gives one Long, anything else a list of entities.
		return query.isCountQuery() ? typedQuery.getSingleResult() : typedQuery.getResultList();
	}

	private static List<String> names(SearchQuery query) throws InvalidQueryException {
		List<String> names = new ArrayList<String>();
		for (Object row : (List<?>) run(query)) {
			names.add(((Employee) row).name);
		}
		// Without an ordering the row order is not defined, so names are sorted before comparing;
		// an ordered query keeps its order.
		if (query.getOrderBy() == null) {
			names.sort(null);
		}
		return names;
	}

	@Test
	public void eachOperatorFiltersRows() throws Exception {
		// Like matches anywhere, so "an" is in anna, dan and nan; StartsWith "n" gives only nan;
		// GreaterThan 200 keeps 300 and 400 (nan and dan), while GreaterThanEqTo adds bob. IsNull
		// ignores its null value.
		Object[][] cases = { { "empName", "Eq", "bob", "[bob]" }, { "empName", "NotEq", "bob", "[anna, dan, nan]" },
				{ "empName", "Like", "an", "[anna, dan, nan]" }, { "empName", "NotLike", "an", "[bob]" },
				{ "empName", "StartsWith", "n", "[nan]" }, { "empName", "EndsWith", "a", "[anna]" },
				{ "salary", "GreaterThan", 200, "[dan, nan]" }, { "salary", "GreaterThanEqTo", 200, "[bob, dan, nan]" },
				{ "salary", "LesserThan", 200, "[anna]" }, { "salary", "LesserThanEqTo", 200, "[anna, bob]" },
				{ "empName", "In", Arrays.asList("anna", "bob"), "[anna, bob]" },
				{ "empName", "NotIn", Arrays.asList("anna", "bob"), "[dan, nan]" }, { "nick", "IsNull", null, "[bob, dan]" },
				{ "nick", "IsNotNull", null, "[anna, nan]" } };
		for (Object[] c : cases) {
			SearchQuery query = search(new ExpressionCriteria((String) c[0], (String) c[1], c[2]));
			// The operator name is the message, so a failure shows which case broke.
			assertEquals(c[1].toString(), c[3], names(query).toString());
		}
	}

	@Test
	public void criterionOnJoinedEntity() throws Exception {
		// The same rows come back whether the department is joined or fetched.
		for (boolean fetch : new boolean[] { false, true }) {
			SearchQuery query = search(fetch);
			query.setCriteria(new ExpressionCriteria("deptName", "Eq", "IT"));
			assertEquals("[bob, nan]", names(query).toString());
		}
	}

	@Test
	public void groupedCriteriaFoldIntoParent() throws Exception {
		// salary > 100 is joined by AND to the group (IT AND nick not null); bob is in IT but has
		// no nick, so only nan is left.
		ExpressionCriteria p = new ExpressionCriteria("salary", "GreaterThan", 100);
		ExpressionCriteria and = new ExpressionCriteria(LogicalOperatorEnum.AND);
		and.getCriteriaList().add(new ExpressionCriteria("deptName", "Eq", "IT"));
		and.getCriteriaList().add(new ExpressionCriteria("nick", "IsNotNull", null));
		p.getCriteriaList().add(and);
		assertEquals("[nan]", names(search(p)).toString());

		// The OR group joins its children and also joins itself to the leaf, giving anna OR dan OR
		// bob; "emp.name" reaches the JPA field through the dotted logical name.
		p = new ExpressionCriteria("empName", "Eq", "anna");
		ExpressionCriteria or = new ExpressionCriteria(LogicalOperatorEnum.OR);
		or.getCriteriaList().add(new ExpressionCriteria("empName", "Eq", "dan"));
		or.getCriteriaList().add(new ExpressionCriteria("emp.name", "Eq", "bob"));
		p.getCriteriaList().add(or);
		assertEquals("[anna, bob, dan]", names(search(p)).toString());

		// A group with no predicate of its own, holding only the AND group, restricts by that
		// group alone and again gives nan.
		ExpressionCriteria container = new ExpressionCriteria(LogicalOperatorEnum.OR);
		container.getCriteriaList().add(and);
		assertEquals("[nan]", names(search(container)).toString());

		// A null child list must be handled as no children.
		ExpressionCriteria leaf = new ExpressionCriteria("empName", "Eq", "bob") {
			@Override
			public List<IExpressionCriteria> getCriteriaList() {
				return null;
			}
		};
		assertEquals("[bob]", names(search(leaf)).toString());
	}

	@Test
	public void orderAndPagination() throws Exception {
		SearchQuery query = search(true);
		// Ascending by empName; since orderBy is set, names() keeps the database order.
		query.setOrderBy(Arrays.asList(new Order("empName", false)));
		assertEquals("[anna, bob, dan, nan]", names(query).toString());

		query.setOrderBy(Arrays.asList(new Order("salary", true)));
		// By salary descending the order is dan, nan, bob, anna; start 1 with 2 rows gives nan and
		// bob.
		query.setPagination(new Pagination(1, 2));
		assertEquals("[nan, bob]", names(query).toString());
	}

	@Test
	public void childrenFetchedWithParent() throws Exception {
		SearchEntity dept = dept();
		SearchEntity staff = new SearchEntity("staff", Employee.class.getName(), dept, "staff", true);
		SearchEntity staffDept = new SearchEntity("staffDept", Department.class.getName(), staff, "dept", false);
		// Fetching four employees with their departments still yields two Department rows, so the
		// fetch join must not duplicate the parent.
		assertEquals(2, ((List<?>) run(new SearchQuery(new AdvanceSearchContext(dept, dept, staff)))).size());
		// staffDept comes before its parent staff in the list and is accepted, so list order need
		// not follow the tree.
		assertEquals(2, ((List<?>) run(new SearchQuery(new AdvanceSearchContext(dept, dept, staffDept, staff)))).size());

		SearchEntity emp = emp();
		SearchEntity empDept = new SearchEntity("dept", Department.class.getName(), emp, "dept", false);
		staff = new SearchEntity("staff", Employee.class.getName(), empDept, "staff", true);
		SearchQuery query = new SearchQuery(new AdvanceSearchContext(emp, emp, empDept, staff));
		// A fetched collection under a plain join must not multiply employees either: the result
		// is four names with no repeats.
		assertEquals("[anna, bob, dan, nan]", names(query).toString());
	}

	@Test
	public void generatorRunsOneQueryAfterAnother() throws Exception {
		JPAQueryGenerator generator = context.getBean(JPAQueryGenerator.class);
		// The first call only uses the shared bean once; the second query, on a different root,
		// must carry nothing over and finds the one IT department.
		generator.getQuery(search(false));
		SearchEntity dept = dept();
		SearchQuery query = new SearchQuery(new AdvanceSearchContext(dept, dept));
		query.setCriteria(new ExpressionCriteria("deptName", "Eq", "IT"));
		assertEquals(1, ((TypedQuery<?>) generator.getQuery(query)).getResultList().size());
	}

	@Test
	public void countQuery() throws Exception {
		SearchQuery query = search(true);
		query.setCriteria(new ExpressionCriteria("deptName", "Eq", "IT"));
		query.setCountQuery(true);
		// Two employees are in IT, and the count comes back as a Long.
		assertEquals(2L, run(query));
	}

	@Test
	public void entityClassAsFrom() throws Exception {
		// With an entity class as source there is no SearchEntity, so the order name is the JPA
		// field name itself.
		SearchQuery query = new SearchQuery(Employee.class);
		assertEquals("[anna, bob, dan, nan]", names(query).toString());
		query.setOrderBy(Arrays.asList(new Order("name", true)));
		assertEquals("[nan, dan, bob, anna]", names(query).toString());
	}

	@Test
	public void invalidQueriesAreRejected() {
		SearchEntity emp = emp();
		// A child whose parent is not in the list, and two entities with the same logical name
		// emp.
		SearchEntity[][] badEntities = { { new SearchEntity("dept", Department.class.getName(), emp, "dept", false) },
				{ emp, emp() } };
		// A null value, a Date value, an unknown operator, an unknown attribute and a null source.
		List<SearchQuery> queries = new ArrayList<SearchQuery>(Arrays.asList(search(new ExpressionCriteria("empName", "Eq", null)),
				search(new ExpressionCriteria("empName", "Eq", new Date())),
				search(new ExpressionCriteria("empName", "Between", "a")),
				search(new ExpressionCriteria("age", "Eq", 1)), new SearchQuery(null)));
		for (SearchEntity[] entities : badEntities) {
			queries.add(new SearchQuery(new AdvanceSearchContext(emp, entities)));
		}
		for (SearchQuery query : queries) {
			try {
				run(query);
				// The index in the message tells which query was accepted.
				fail("accepted query " + queries.indexOf(query));
			} catch (InvalidQueryException expected) {
			}
		}
	}
}
