/*
 * Exercises DBManager's account history on the Robolectric application. Rows are added, checked
 * for existence, updated and then read back through the account list, the full count and the
 * visitor lookup. The shared singleton's database is closed around the test, so each run opens its
 * own.
 */
package com.lk.oversea.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	/**
	 * Both annotations are on one method, so the singleton starts and ends each test with its
	 * database closed.
	 */
	@Before
	@After
	public void close() {
		DBManager.getInstance().closeDb();
	}

	private static UserHistory user(String name, String password, long time, int visitor) {
		UserHistory user = new UserHistory();
		user.setUsername(name);
		user.setPassword(password);
		user.setLastLoginTime(time);
		user.setStatus(1);
		user.setVistor(visitor);
		return user;
	}

	@Test
	public void accountsAreKeptNewestFirstAndTheVisitorApart() {
		DBManager db = DBManager.getInstance();
		db.creatDB(RuntimeEnvironment.getApplication());
		UserHistory older = user("a@example.com", "cGFzcw==", 1000L, 0);
		assertFalse(db.isExist(older));
		db.add(older);
		db.add(user("b@example.com", "", 2000L, 0));
		db.add(user("visitor100001", "dmlzaXQ=", 3000L, 1));
		assertTrue(db.isExist(older));

		older.setPassword("bmV3");
		older.setLastLoginTime(4000L);
		db.updateUserHistory(older);

		List<UserHistory> accounts = db.queryUserInfos();
		// The count is two, not three, because the visitor row (flag 1) stays out of
		// queryUserInfos. The update to time 4000 puts a ahead of b at 2000.
		assertEquals(2, accounts.size());
		assertEquals("a@example.com", accounts.get(0).getUsername());
		assertEquals("bmV3", accounts.get(0).getPassword());
		assertEquals("b@example.com", accounts.get(1).getUsername());
		assertEquals(3, db.queryAllUserInfos());

		assertEquals("visitor100001", db.queryVisitor("1").getUsername());
		assertEquals("dmlzaXQ=", db.queryVisitor("1").getPassword());

		db.add(List.of(user("c@example.com", "", 5000L, 0)));
		assertEquals("c@example.com", db.queryUserInfos().get(0).getUsername());
	}
}
