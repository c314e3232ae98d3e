/*
 * Keeps one process-wide DBManager that owns the open user_history database and offers insert,
 * lookup, update and delete of saved accounts. creatDB must run first, since the other methods use
 * db without a null check; closeDb drops the connection and the singleton, so callers need
 * getInstance and creatDB again afterwards. Most methods wrap their work in a transaction that
 * commits only if setTransactionSuccessful was reached before endTransaction; on an exception the
 * work rolls back and the error is swallowed or printed.
 */
package com.lk.oversea.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    
    private SQLiteDatabase db;
    private DBHelper helper;
    private static DBManager mInstanceDbManager = null;
    
    public static DBManager getInstance() {
        if (mInstanceDbManager == null) {
            mInstanceDbManager = new DBManager();
        }
        return mInstanceDbManager;
    }
    
    private DBManager() {
    }
    
    /**
     * Only the first call opens the database, and later calls keep the existing helper; the
     * application context is passed so the helper does not hold the given Activity.
     */
    public synchronized void creatDB(Context context) {
        if (helper == null) {
            helper = new DBHelper(context.getApplicationContext());
            db = helper.getReadableDatabase();
        }
    }
    
    /**
     * Inserts the whole list in one transaction, so a failure on any row rolls back every row.
     * Values follow the table's column order, and the null _id lets AUTOINCREMENT assign it.
     */
    public void add(List<UserHistory> userHistorys) {
        db.beginTransaction();
        try {
            for (UserHistory userHistory : userHistorys) {
                db.execSQL("INSERT INTO user_history VALUES(null, ?, ?, ?, ?, ?, ?)", new Object[] {
                        userHistory.getUsername(), userHistory.getPassword(),userHistory.getIsRandomPassword(),userHistory.getLastLoginTime(), userHistory.getStatus(), userHistory.getVistor()
                });
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    
    public void add(UserHistory userHistory) {
    	db.beginTransaction();
    	try {
    		db.execSQL("INSERT INTO user_history VALUES(null, ?, ?, ?, ?, ?,?)", new Object[] {
    				userHistory.getUsername(), userHistory.getPassword(),userHistory.getIsRandomPassword(),userHistory.getLastLoginTime(), userHistory.getStatus(),userHistory.getVistor()
            });
    		db.setTransactionSuccessful();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		db.endTransaction();
    	}
    }
    
    /**
     * Reads every row and compares usernames in Java; the loop keeps going after a match, so the
     * result is true if any row has that username.
     */
    public boolean isExist(UserHistory userHistory){
    	boolean isExists = false;
        db.beginTransaction();
        Cursor c = null;
        try {
			c = db.rawQuery("SELECT * FROM user_history", null);
			db.setTransactionSuccessful();
			while (c.moveToNext()) {
				if(userHistory.getUsername().equals(c.getString(c.getColumnIndex("username")))){
					isExists = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			c.close();
		}
        return isExists;
    }
    
   /**
    * Returns false only on SQLException; an update that matches no username still returns true.
    */
   public  boolean updatePassword(UserHistory userHistory) {
       boolean  flag = true;
       db.beginTransaction();
       try {
           db.execSQL("update user_history set password=? where username=?", new Object[] {
                   userHistory.getPassword(),userHistory.getUsername() });
            db.setTransactionSuccessful();
       } catch (SQLException e) {
           flag =false;
       } finally {
           db.endTransaction();
       }
       return  flag;
   }
 
  
  /**
   * Overwrites all stored fields of the rows whose username matches; nothing is inserted when none
   * match.
   */
  public void updateUserHistory(UserHistory userHistory) {
  	db.beginTransaction();
  	try {
			ContentValues cv = new ContentValues();
			cv.put("username", userHistory.getUsername());
			cv.put("password", userHistory.getPassword());
			cv.put("is_random_password", userHistory.getIsRandomPassword());
			cv.put("last_login_time", userHistory.getLastLoginTime());
			cv.put("status", userHistory.getStatus());
			cv.put("visitor", userHistory.getVistor());
        db.update("user_history", cv, "username = ?", new String[] { userHistory.getUsername() });
      db.setTransactionSuccessful();
  	} catch (Exception e) {
  		e.printStackTrace();
  	} finally {
  		db.endTransaction();
  	}
  }
    
    /**
     * Removes every row with that username; an SQLException is ignored and the transaction rolls
     * back.
     */
    public void deleteByUserName(String username) {
        String sql = "delete from user_history where username = ?";
        db.beginTransaction();
        try {
            db.execSQL(sql, new Object[] { username });
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Fills only username and password from the first row whose visitor column matches. With no
     * match, moveToNext leaves the cursor before the first row, getString throws, and the caught
     * exception leaves an empty UserHistory that is still returned.
     */
    public UserHistory queryVisitor(String visitor) {
    	db.beginTransaction();
    	Cursor cursor = null;
    	UserHistory userHistory = null;
    	try {
    		cursor = db.rawQuery("select * from user_history where visitor=?", new String[]{visitor});
    		cursor.moveToNext();
    		userHistory = new  UserHistory();
			userHistory.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			userHistory.setPassword(cursor.getString(cursor.getColumnIndex("password")));
    		db.setTransactionSuccessful();
    	} catch (Exception e) {
    	} finally {
    		cursor.close();
    		db.endTransaction();
    	}
        return userHistory;
    }
   
    /**
     * Lists non-visitor accounts newest login first, e.g. times 300, 100, 200 come back as 300,
     * 200, 100; on an error it returns the rows read so far.
     */
    public List<UserHistory> queryUserInfos() {
        db.beginTransaction();
        Cursor cursor = null;
        List<UserHistory> userBeans = new ArrayList<UserHistory>();
        try {
            cursor = db.rawQuery("select * from user_history where visitor = 0 order by last_login_time desc", null);
           while (cursor.moveToNext()) {
               UserHistory userBean = new UserHistory();
               userBean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
               userBean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
               userBean.setLastLoginTime(cursor.getInt(cursor.getColumnIndex("last_login_time")));
               userBeans.add(userBean);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        }finally{
            if(cursor!=null){
                cursor.close();
            }
            if(db != null){
                db.endTransaction();
            }
        }
        return userBeans;
    }
    
    /**
     * Counts all rows, visitor rows included; returns 0 if the query fails.
     */
    public int queryAllUserInfos() {
        Cursor cursor = null;
        int amount = 0;
        try {
            cursor = db.rawQuery("select * from user_history order by last_login_time desc", null);
            amount = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return amount;
    }

    /**
     * Empties the table outside any transaction; errors are printed, not rethrown.
     */
    public void deleteAll() {
        try{
            db.delete("user_history", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Also clears the static instance, so the next getInstance returns a fresh manager whose db is
	 * null until creatDB runs.
	 */
	public void closeDb(){
        try{
            if (db != null)
                db.close();
            db = null;
             mInstanceDbManager = null;
             helper = null;
        }catch(Exception e){
            e.printStackTrace();
        }
	}
}
