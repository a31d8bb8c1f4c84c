/*
 * Starts a Spring context over H2 and Hibernate and stores three employees in two departments. It
 * then finds rows in two ways: a search tree turned into a query by the JPAQueryGenerator bean,
 * and a JPQL string that JPAQuery builds from EL restrictions reading a Filter. It ends by writing
 * one line through the OpservLogger of this class. The class is both the Spring configuration and
 * the entry point, and its component scan brings in the generator.
 */
package com.cognizant.peg.example;

import com.cognizant.opserv.query.AdvanceSearchContext;
import com.cognizant.opserv.query.ExpressionCriteria;
import com.cognizant.opserv.query.Order;
import com.cognizant.opserv.query.SearchEntity;
import com.cognizant.opserv.query.SearchQuery;
import com.cognizant.peg.core.common.LogicalOperatorEnum;
import com.cognizant.peg.core.logger.OpservLoggerFactory;
import com.cognizant.peg.core.util.JPAQuery;
import com.cognizant.peg.core.util.JPAQueryGenerator;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.TypedQuery;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * Stores a few employees in H2, finds them with a search and with JPQL, and logs a line.
 */
@Configuration
@ComponentScan("com.cognizant.peg.core")
public class Example {

	/**
	 * Explicit entity names let the JPQL below refer to Employee and Department.
	 */
	@Entity(name = "Department")
	public static class Department {
		@Id
		Integer id;
		String name;
	}

	@Entity(name = "Employee")
	public static class Employee {
		@Id
		Integer id;
		String name;
		Integer salary;
		@ManyToOne
		Department dept;

		/**
		 * Reads dept.name, so every employee needs a department; all stored ones have one.
		 */
		@Override
		public String toString() {
			return name + " (" + dept.name + ", " + salary + ")";
		}
	}

	/**
	 * The object that the JPQL restrictions read.
	 */
	public static class Filter {
		/**
		 * These fixed values, filled into the restrictions below, select IT employees earning over
		 * 250.
		 */
		public String getDept() {
			return "IT";
		}

		public Integer getMinSalary() {
			return 250;
		}
	}

	@Bean
	public DriverManagerDataSource dataSource() {
		return new DriverManagerDataSource("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory() {
		LocalContainerEntityManagerFactoryBean emf = new LocalContainerEntityManagerFactoryBean();
		// Calling dataSource() inside a @Configuration class returns the context's single bean,
		// not a new data source.
		emf.setDataSource(dataSource());
		emf.setPackagesToScan(Example.class.getPackage().getName());
		emf.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		// Tables are created at startup and dropped when the context closes.
		emf.getJpaPropertyMap().put("hibernate.hbm2ddl.auto", "create-drop");
		return emf;
	}

	public static void main(String[] args) throws Exception {
		// try-with-resources closes the context, and the in-memory schema with it, even when a
		// step throws.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
			// This EntityManager is not container-managed, so it runs its own transaction to store
			// the rows.
			EntityManager em = context.getBean(EntityManagerFactory.class).createEntityManager();
			em.getTransaction().begin();
			Department sales = department(em, 1, "Sales");
			Department it = department(em, 2, "IT");
			employee(em, 1, "anna", 100, sales);
			employee(em, 2, "bob", 200, it);
			employee(em, 3, "nan", 300, it);
			em.getTransaction().commit();

			// Only salary gets a search name, since the order below needs it; deptName lives on
			// the child dept.
			SearchEntity emp = new SearchEntity("emp", Employee.class.getName());
			emp.addAttribute("salary", "salary");
			// dept hangs off emp through Employee.dept and is fetched with it.
			SearchEntity dept = new SearchEntity("dept", Department.class.getName(), emp, "dept", true);
			dept.addAttribute("deptName", "name");
			SearchQuery search = new SearchQuery(new AdvanceSearchContext(emp, emp, dept));
			search.setCriteria(new ExpressionCriteria("deptName", "Eq", "IT"));
			// IT employees by salary, highest first: nan (300), then bob (200).
			search.setOrderBy(List.of(new Order("salary", true)));
			TypedQuery<?> found = (TypedQuery<?>) context.getBean(JPAQueryGenerator.class).getQuery(search);
			System.out.println("Search found: " + found.getResultList());

			JPAQuery jpaQuery = new JPAQuery("filter", new Filter());
			jpaQuery.setJPAql("SELECT e FROM Employee e");
			// Placeholders are filled from the bound Filter when the JPQL is built.
			jpaQuery.setRestrictionExpressionStrings(
					new String[] { "e.dept.name = '#{filter.getDept}'", "e.salary > #{filter.getMinSalary}" });
			jpaQuery.setLogicalOperatorEnum(LogicalOperatorEnum.AND);
			// With AND, only IT employees earning over 250 match, which leaves nan alone.
			String jpql = jpaQuery.executeQueryLiteral();
			System.out.println("JPQL: " + jpql);
			// Run on the same EntityManager before it is closed.
			System.out.println("JPQL found: " + em.createQuery(jpql).getResultList());
			em.close();

			OpservLoggerFactory.getOpservLogger(Example.class).info("Example done");
		}
	}

	private static Department department(EntityManager em, int id, String name) {
		Department d = new Department();
		d.id = id;
		d.name = name;
		em.persist(d);
		return d;
	}

	private static void employee(EntityManager em, int id, String name, int salary, Department dept) {
		Employee e = new Employee();
		e.id = id;
		e.name = name;
		e.salary = salary;
		e.dept = dept;
		em.persist(e);
	}
}
