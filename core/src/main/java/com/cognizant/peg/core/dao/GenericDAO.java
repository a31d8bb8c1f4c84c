/*
 * Spring repository bean that exposes the EntityManager the container injects, so other code can
 * reach JPA through it.
 */
package com.cognizant.peg.core.dao;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

/**
 * Hands out the container-managed EntityManager of the caller's Spring context.
 */
@Repository
public class GenericDAO {

	@PersistenceContext
	private EntityManager entityManager;

	public EntityManager getEntityManagerFromJPA() {
		return entityManager;
	}
}
