/*
 * Generic Hibernate data access for one entity type, built on Spring's HibernateTemplate. Each
 * CRUD or find method hands its work to the template and rethrows Spring's DataAccessException as
 * the unchecked DaoException. The constructor reads the entity class once, and getByPk, loadAll
 * and loadByKey depend on it. The HQL pagedQuery runs a count query built by countHql and the page
 * query in one template callback. The Criteria pagedQuery strips the orders, counts with a
 * row-count projection, restores projection, transformer and orders, then fetches the page; both
 * turn the total into a page count with pageCount.
 */
package com.calvolia.framework.dao;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.impl.CriteriaImpl;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.transform.ResultTransformer;
import org.hibernate.type.Type;
import org.springframework.beans.BeanUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * 数据访问基类. A manager extends it as BaseHibernateDao&lt;Entity&gt; and gets the entity's CRUD,
 * HQL finds and paged queries. The entity class is read from that generic parameter. Spring gives
 * it the sessionFactory (HibernateDaoSupport).
 */
public class BaseHibernateDao<T> extends HibernateDaoSupport {

	/**
	 * Matches order by as whole words, in any case and with any whitespace between; countHql cuts
	 * the query at its last match.
	 */
	private static final Pattern ORDER_BY = Pattern.compile("\\border\\s+by\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * Finds the first whole-word from in any case; countHql keeps the query from there on, which
	 * drops the select list.
	 */
	private static final Pattern FROM = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * A match anywhere in the HQL makes pagedQuery use the number of count rows as the total,
	 * because the count query then returns one count per group.
	 */
	private static final Pattern GROUP_BY = Pattern.compile("\\bgroup\\s+by\\b", Pattern.CASE_INSENSITIVE);

	/** 实体类, the T of the subclass */
	protected Class<T> entityClass;

	/**
	 * Walks up from the runtime class to the first class whose generic superclass is
	 * BaseHibernateDao with a type argument, and takes that argument as entityClass. If no such
	 * class is found, c ends as null and entityClass stays null.
	 */
	@SuppressWarnings("unchecked")
	public BaseHibernateDao() {
		// A Spring proxy subclasses the manager, so climb to the class that names T.
		Class<?> c = getClass();
		while (c != null && !(c.getGenericSuperclass() instanceof ParameterizedType
				&& ((ParameterizedType) c.getGenericSuperclass()).getRawType() == BaseHibernateDao.class)) {
			c = c.getSuperclass();
		}
		if (c != null) {
			// The cast assumes the first type argument is a concrete class, not a type variable.
			entityClass = (Class<T>) ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
		}
	}

	/**
	 * 保存新对象
	 */
	public void create(T entity) throws DaoException {
		try {
			getHibernateTemplate().save(entity);
		} catch (DataAccessException e) {
			// Keeps Spring's message and the original exception as cause, so callers only need to
			// handle DaoException; every DAO method below wraps its errors the same way.
			throw new DaoException(e.getMessage(), e);
		}
	}

	/**
	 * 更新对象
	 */
	public void update(T entity) throws DaoException {
		try {
			getHibernateTemplate().update(entity);
		} catch (DataAccessException e) {
			throw new DaoException(e.getMessage(), e);
		}
	}

	/**
	 * 合并对象: copies the state of a detached or new object onto the persistent row.
	 */
	public void merge(T entity) throws DaoException {
		try {
			// merge returns a persistent copy, which is discarded here; the passed object itself
			// stays detached.
			getHibernateTemplate().merge(entity);
		} catch (DataAccessException e) {
			throw new DaoException(e.getMessage(), e);
		}
	}

	/**
	 * 删除对象
	 */
	public void delete(T entity) throws DaoException {
		try {
			getHibernateTemplate().delete(entity);
		} catch (DataAccessException e) {
			throw new DaoException(e.getMessage(), e);
		}
	}

	/**
	 * 按主键取对象, null when no row has this key.
	 */
	@SuppressWarnings("unchecked")
	public T getByPk(Serializable pk) throws DaoException {
		// no id (a session not logged in) finds nothing
		if (pk == null)
			return null;
		try {
			// Looks up entityClass, so pk must be of the entity's identifier type.
			return (T) getHibernateTemplate().get(entityClass, pk);
		} catch (DataAccessException e) {
			throw new DaoException(e.getMessage(), e);
		}
	}

	/**
	 * 取全部对象
	 */
	@SuppressWarnings("unchecked")
	public List<T> loadAll() throws DaoException {
		try {
			// Returns every row of entityClass with no paging, so the whole table is loaded into
			// memory.
			return getHibernateTemplate().loadAll(entityClass);
		} catch (DataAccessException e) {
			throw new DaoException(e.getMessage(), e);
		}
	}

	/**
	 * 按属性值取一个对象: the first row whose property equals value, or null.
	 */
	public T loadByKey(String propertyName, Object value) throws DaoException {
		// propertyName is written into the HQL text and must be a mapped property; value is bound
		// to the single ?. Example: loadByKey("code", "A01") runs from pkg.Entity as o where
		// o.code = ? and returns the first row the database returns.
		List list = find("from " + entityClass.getName() + " as o where o." + propertyName + " = ?", value);
		if (list != null && !list.isEmpty())
			return (T) list.get(0);
		return null;
	}

	/**
	 * 按属性模糊查询: every object of clazz whose property contains value.
	 */
	public List findAllByLike(String propertyName, String value, Class clazz) throws DaoException {
		// value is wrapped as %value%, so it matches anywhere in the property; a % or _ inside
		// value still acts as a wildcard, and a null value becomes the text %null%.
		return find("from " + clazz.getName() + " as o where o." + propertyName + " like ?", "%" + value + "%");
	}

	/**
	 * 删除与样例对象相同的全部记录. A property takes part when the caller set it, that is when
	 * its value differs from the one a new object of the class starts with; the id never takes
	 * part. A sample with only enterpriseid set deletes every row of that enterprise.
	 */
	public void deletePropertyEquals(final T sample) throws DaoException {
		// The new instance supplies each property's starting value, such as 0 for an int or
		// whatever a field initializer sets. The class therefore needs a no-argument constructor.
		final Object fresh = BeanUtils.instantiateClass(sample.getClass());
		try {
			getHibernateTemplate().execute(new HibernateCallback() {
				public Object doInHibernate(Session session) throws HibernateException, SQLException {
					// Metadata of the sample's runtime class, used by the selector to read the
					// same property from the fresh instance.
					final ClassMetadata meta = session.getSessionFactory().getClassMetadata(sample.getClass());
					Criteria criteria = session.createCriteria(sample.getClass());
					// The selector drops null values and values equal to the fresh instance's, so
					// only properties the caller changed become equality restrictions. If none
					// remain, the criteria has no restriction and every row of the class is
					// deleted.
					criteria.add(Example.create(sample).setPropertySelector(new Example.PropertySelector() {
						private static final long serialVersionUID = 1L;

						public boolean include(Object propertyValue, String propertyName, Type type) {
							if (propertyValue == null)
								return false;
							Object start = meta.getPropertyValue(fresh, propertyName, EntityMode.POJO);
							return !propertyValue.equals(start);
						}
					}));
					// Rows are loaded and then deleted one by one through the session, so the
					// mapping's cascades apply to each of them.
					List list = criteria.list();
					for (Object o : list) {
						session.delete(o);
					}
					return null;
				}
			});
		} catch (DataAccessException e) {
			throw new DaoException(e.getMessage(), e);
		}
	}

	/**
	 * 将对象移出session, so later changes to it are not written.
	 */
	public void evict(T entity) {
		getHibernateTemplate().evict(entity);
	}

	/**
	 * HQL查询
	 */
	public List find(String hql) throws DaoException {
		try {
			return getHibernateTemplate().find(hql);
		} catch (DataAccessException e) {
			throw new DaoException(e.getMessage(), e);
		}
	}

	/**
	 * HQL查询, one ? parameter
	 */
	public List find(String hql, Object value) throws DaoException {
		try {
			// The template binds value to the first ? and picks the Hibernate type from the
			// value's class.
			return getHibernateTemplate().find(hql, value);
		} catch (DataAccessException e) {
			throw new DaoException(e.getMessage(), e);
		}
	}

	/**
	 * HQL查询, the ? parameters in order
	 */
	public List find(final String hql, final Object[] values) throws DaoException {
		try {
			// a java.util.Date is bound as a timestamp, also where the property is a Calendar (the callers pass both)
			return getHibernateTemplate().executeFind(new HibernateCallback() {
				public Object doInHibernate(Session session) throws HibernateException, SQLException {
					Query query = session.createQuery(hql);
					// A null array runs the query with no parameters; index i fills the i-th ?,
					// counting from 0.
					for (int i = 0; values != null && i < values.length; i++) {
						if (values[i] instanceof java.util.Date)
							query.setParameter(i, values[i], org.hibernate.Hibernate.TIMESTAMP);
						else
							query.setParameter(i, values[i]);
					}
					return query.list();
				}
			});
		} catch (DataAccessException e) {
			throw new DaoException(e.getMessage(), e);
		}
	}

	/**
	 * HQL分页查询
	 * 
	 * @param pageNo   页号, from 1
	 * @param pageSize 每页记录数
	 */
	public HqlPage pagedQuery(String hql, int pageNo, int pageSize) throws DaoException {
		// Passes no values and no types, so the HQL must contain no ? placeholders.
		return pagedQuery(hql, null, null, pageNo, pageSize);
	}

	/**
	 * HQL分页查询 with ? parameters and their Hibernate types. The rows over all pages are counted
	 * by the same query turned into select count(*), without its order by.
	 * 
	 * @param pageNo   页号, from 1
	 * @param pageSize 每页记录数
	 */
	public HqlPage pagedQuery(final String hql, final Object[] values, final Type[] types, final int pageNo,
			final int pageSize) throws DaoException {
		try {
			return (HqlPage) getHibernateTemplate().execute(new HibernateCallback() {
				public Object doInHibernate(Session session) throws HibernateException, SQLException {
					// Both queries get the same values and types below, so each ? that countHql
					// keeps binds in the same order.
					Query countQuery = session.createQuery(countHql(hql));
					Query query = session.createQuery(hql);
					if (values != null) {
						// types must give one Hibernate type per value; no type is inferred here.
						countQuery.setParameters(values, types);
						query.setParameters(values, types);
					}
					List counts = countQuery.list();
					int totalSize;
					// Example: select d, count(*) from E e group by d becomes select count(*) from
					// E e group by d. That returns one row per d, so three groups give totalSize
					// 3.
					if (GROUP_BY.matcher(hql).find()) {
						// one count per group: the groups are the rows
						totalSize = counts.size();
					} else {
						// Without grouping, the count query yields a single Number; an empty list
						// or a null is taken as 0.
						totalSize = counts.isEmpty() || counts.get(0) == null ? 0 : ((Number) counts.get(0)).intValue();
					}
					// The first row of the page is (pageNo - 1) * pageSize, so page 3 with a page
					// size of 10 starts at row 20.
					List list = query.setFirstResult((pageNo - 1) * pageSize).setMaxResults(pageSize).list();
					// The page keeps the requested pageNo even when it lies past the last page;
					// the list is then empty.
					return new HqlPage(pageNo, pageCount(totalSize, pageSize), totalSize, pageSize, list);
				}
			});
		} catch (DataAccessException e) {
			throw new DaoException(e.getMessage(), e);
		}
	}

	/**
	 * Criteria分页查询, on a Criteria of this manager's session. The rows over all pages are counted
	 * first without the Criteria's orders, which are then put back.
	 * 
	 * @param pageNo   页号, from 1
	 * @param pageSize 每页记录数
	 */
	public CriteriaPage pagedQuery(Criteria criteria, int pageNo, int pageSize) {
		// The cast requires Hibernate's own CriteriaImpl, as returned by session.createCriteria.
		// Projection and transformer are saved so they can be restored after counting.
		CriteriaImpl impl = (CriteriaImpl) criteria;
		Projection projection = impl.getProjection();
		ResultTransformer transformer = impl.getResultTransformer();
		List<CriteriaImpl.OrderEntry> orders = new ArrayList<CriteriaImpl.OrderEntry>();
		// Each OrderEntry keeps the subcriteria it came from, so an order on an alias goes back on
		// that same subcriteria below.
		for (Iterator it = impl.iterateOrderings(); it.hasNext();) {
			orders.add((CriteriaImpl.OrderEntry) it.next());
			it.remove();
		}
		// Setting the row-count projection also replaces the result transformer, which is why the
		// saved transformer is set again afterwards.
		Object count = criteria.setProjection(Projections.rowCount()).uniqueResult();
		int totalSize = count == null ? 0 : ((Number) count).intValue();
		criteria.setProjection(projection);
		criteria.setResultTransformer(transformer);
		for (CriteriaImpl.OrderEntry entry : orders) {
			entry.getCriteria().addOrder(entry.getOrder());
		}
		// The Criteria is left with firstResult and maxResults set, so reusing it after this call
		// keeps the paging.
		List list = criteria.setFirstResult((pageNo - 1) * pageSize).setMaxResults(pageSize).list();
		return new CriteriaPage(pageNo, pageCount(totalSize, pageSize), totalSize, pageSize, list);
	}

	/**
	 * 在当前session上建HQL查询
	 */
	public Query createQuery(String hql) {
		// The query runs on getSession() outside any template callback; hand that session back
		// through ReleaseSession.
		return getSession().createQuery(hql);
	}

	/**
	 * 释放getSession()取得的session
	 */
	public void ReleaseSession(Session session) {
		// HibernateDaoSupport.releaseSession closes the session only when it is not bound to the
		// current transaction.
		releaseSession(session);
	}

	/**
	 * Net count of open parentheses; a positive result means the text ends inside brackets.
	 * Example: "where x in (select y from Z" gives 1.
	 */
	private static int parenDepth(String s) {
		int depth = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
		}
		return depth;
	}

	/**
	 * Ceiling division: 21 rows in pages of 10 give (21 + 9) / 10 = 3. A page size of zero or less
	 * gives 0 instead of dividing by zero.
	 */
	private static int pageCount(int totalSize, int pageSize) {
		if (pageSize <= 0)
			return 0;
		return (totalSize + pageSize - 1) / pageSize;
	}

	/**
	 * "select u from User u where ... order by ..." becomes "select count(*) from User u where ...".
	 */
	private static String countHql(String hql) {
		// Cuts the last order by only when it sits at parenthesis depth 0, then drops everything
		// before the first from.
		String body = hql;
		Matcher order = ORDER_BY.matcher(body);
		int last = -1;
		while (order.find()) {
			last = order.start();
		}
		// In "... where a.id in (select b.id from B b order by b.id)" the last order by is at
		// depth 1, so it is kept.
		if (last >= 0 && parenDepth(body.substring(0, last)) == 0) {
			body = body.substring(0, last);
		}
		Matcher from = FROM.matcher(body);
		// With no from, as in HQL that has no from keyword, the whole text is kept and prefixed.
		if (from.find()) {
			body = body.substring(from.start());
		}
		return "select count(*) " + body;
	}
}
