/*
 * Keeps account data in three SQLite tables reached through DatabaseHelper: host rows keyed by
 * user u and host, sns rows looked up by u and type, and player rows keyed by u and pid with a
 * version number. Each persist method first queries for a matching row and then runs either an
 * update or an insert, so it acts as an upsert. Every method works on the one writable database
 * opened in the constructor. Read and persist methods log and swallow any exception and close
 * their cursor in a finally block, so a failure yields an empty, null or partly filled result
 * rather than a thrown error; the delete methods have no such guard.
 */
package com.obtatec.account.sdk.core.db.accountinfo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.core.db.DatabaseHelper;
import com.obtatec.account.sdk.core.db.accountinfo.vo.PlayerInfoRowEntity;
import com.obtatec.account.sdk.core.db.accountinfo.vo.SnsInfoRowEntity;
import com.obtatec.account.sdk.itf.utils.LogUtil;
import com.obtatec.account.sdk.itf.vo.AccountInfoMainRowEntity;

import java.util.ArrayList;
import java.util.List;

public class AccountInfoDaoMainImpl implements AccountInfoMainDao {
	
	/**
	 * Opened once per instance and shared by every method below; no method here closes it.
	 */
	private SQLiteDatabase db;
	/**
	 * Needs GNAccountSDKApplication to already hold a context, because the helper singleton is
	 * fetched from it and the database is opened right away.
	 */
	public AccountInfoDaoMainImpl(){
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(GNAccountSDKApplication.getInstance().getContext());
		db = databaseHelper.getWritableDatabase();
	}
	
	@Override
	public void persistAccountHostInfoToDB(AccountInfoMainRowEntity item) {
		Cursor cursor = null;
		try {
			// A null u ends the call before any query or write, and nothing is logged.
			if(item.getU() == null) return;
			
			cursor = db.rawQuery("select * from " + DatabaseHelper.getAccountHostInfoTableName() + " where u = ? and host = " + item.getHost(), 
							new String[]{item.getU() == null ? "1" : item.getU()});
			// Only existence matters here: moveToNext returns true when at least one row matched,
			// and that picks update over insert.
			if (cursor != null && cursor.moveToNext()) {
				StringBuilder sb = new StringBuilder();
				sb.append("update ")
				  .append(DatabaseHelper.getAccountHostInfoTableName())
				  .append(" set ").append("tn").append(" = ? ").append(",")
				  .append("host").append(" = ? ").append(",")
				  .append("na").append(" = ? ").append(",")
				  .append("sty").append(" = ? ").append(",")
				  .append("ptr").append(" = ? ").append(",")
				  .append("ul").append(" = ? ").append(",")
				  .append("pk").append(" = ? ").append(",")
				  .append("fl").append(" = ? ").append(",")
				  .append("e").append(" = ? ").append(",")
				  .append("p").append(" = ? ")
				  .append("where ").append("u").append(" = ? and ")
				  .append("host").append(" = ").append(item.getHost());
				// Arguments follow placeholder order: the ten set columns tn through p, then u for
				// the where clause. Reordering either the builder or this array would shift values
				// into the wrong columns.
				db.execSQL(sb.toString(),new Object[]{item.getTn(),item.getHost(),
				item.getNa(),item.getSty(),item.getPtr(),item.getUl(),item.getPk(),item.getFl(),
				item.getE(),item.getP(),item.getU()});
			} else {
				String sql = "insert into " + DatabaseHelper.getAccountHostInfoTableName()
						+ " (tn,host,na,sty,ptr,ul,pk,fl,u,e,p) values (?,?,?,?,?,?,?,?,?,?,?)";
				// In this array u sits between fl and e, matching the insert's column list rather
				// than the update's order.
				db.execSQL(sql, 
						new Object[]{item.getTn(),item.getHost(),item.getNa(),item.getSty(),item.getPtr(),item.getUl(),
									 item.getPk(),item.getFl(),item.getU(),item.getE(),item.getP()});
			}

		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		
	}

	@Override
	public void persistAccountSnsInfoRowEntityToDB(SnsInfoRowEntity item) {
		
		Cursor cursor = null;
		try {
			
			cursor = db.rawQuery("select * from " + DatabaseHelper.getSnsInfoTableName() + " where u = ? and type = " + item.getType(), 
							new String[]{item.getU()});
			
			if (cursor != null && cursor.moveToNext()) {
				
				String sql = "update " + DatabaseHelper.getSnsInfoTableName()
						+ " set type = ? ,gd = ? ,na = ? ,ptr = ? ,sid = ? ,lt = ? where u = ? ";
				// Seven arguments, with u last because it feeds the where clause.
				db.execSQL(sql, new Object[] {item.getType(), item.getGd(), item.getNa(), item.getPtr(),
								item.getSid(), item.getLt(), item.getU()});
				
				
			} else {
				String sql = "insert into " + DatabaseHelper.getSnsInfoTableName()
						+ " (type,gd,na,ptr,sid,lt,u) values (?,?,?,?,?,?,?)";
				db.execSQL(sql, new Object[] {item.getType(), item.getGd(), item.getNa(), item.getPtr(),
								item.getSid(), item.getLt(), item.getU()});
			
			}
			
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		
	}

	@Override
	public AccountInfoMainRowEntity getMainAccountHostInfo() {
		AccountInfoMainRowEntity rowEntity = null;
		Cursor cursor = null;
		try {
			cursor = db.query(DatabaseHelper.getAccountHostInfoTableName(), null, 
					"host = 1",  null, null, null, null);
			while(cursor != null && cursor.moveToNext()){
			    // A new entity per row, so the returned value carries only the final row's fields.
			    AccountInfoMainRowEntity entity = new AccountInfoMainRowEntity();
				rowEntity = entity;
				getAccountMainRowEntity(entity, cursor);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		return rowEntity;
	}

	@Override
	public List<SnsInfoRowEntity> getAccountSnsInfos(String userId) {
		List<SnsInfoRowEntity> items = new ArrayList<SnsInfoRowEntity>();
		Cursor cursor = null;
		try {
			cursor = db.query(DatabaseHelper.getSnsInfoTableName(), null, 
					"u = ? ",  new String[]{userId}, null, null, null);
			while(cursor != null && cursor.moveToNext()){
				SnsInfoRowEntity entity = new SnsInfoRowEntity();
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				int gd = cursor.getInt(cursor.getColumnIndex("gd"));
				String na = cursor.getString(cursor.getColumnIndex("na"));
				String sid = cursor.getString(cursor.getColumnIndex("sid"));
				String lt = cursor.getString(cursor.getColumnIndex("lt"));
				String ptr = cursor.getString(cursor.getColumnIndex("ptr"));
				
				entity.setType(type);
				entity.setNa(na);
				entity.setGd(gd);
				entity.setPtr(ptr);
				entity.setU(userId);
				entity.setSid(sid);
				entity.setLt(lt);
				items.add(entity);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		return items;
	}

	@Override
	public AccountInfoMainRowEntity getAccountHostInfo(String userId,int host) {
		AccountInfoMainRowEntity rowEntity = new AccountInfoMainRowEntity();
		Cursor cursor = null;
		try {
			cursor = db.query(DatabaseHelper.getAccountHostInfoTableName(), null, 
					"u = ? and host =" + host,  new String[]{userId}, null, null, null);
			while(cursor != null && cursor.moveToNext()){
				 // With several matches each row overwrites the same object, so the last row read
				 // wins.
				 rowEntity = getAccountMainRowEntity(rowEntity, cursor);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		return rowEntity;
	}
	
	/**
	 * Copies the eleven host-table columns fl, host, na, pk, p, ptr, sty, tn, u, e and ul from the
	 * cursor's current row into the given entity and returns that same entity. The cursor must
	 * already be positioned on a row.
	 */
	private AccountInfoMainRowEntity getAccountMainRowEntity(AccountInfoMainRowEntity rowEntity,Cursor cursor) {
		int fl = cursor.getInt(cursor.getColumnIndex("fl"));
		int host = cursor.getInt(cursor.getColumnIndex("host"));
		String na = cursor.getString(cursor.getColumnIndex("na"));
		String pk = cursor.getString(cursor.getColumnIndex("pk"));
		String p = cursor.getString(cursor.getColumnIndex("p"));
		String ptr = cursor.getString(cursor.getColumnIndex("ptr"));
		int style = cursor.getInt(cursor.getColumnIndex("sty"));
		String tn = cursor.getString(cursor.getColumnIndex("tn"));
		String u = cursor.getString(cursor.getColumnIndex("u"));
		String e = cursor.getString(cursor.getColumnIndex("e"));
		int ul = cursor.getInt(cursor.getColumnIndex("ul"));

		rowEntity.setFl(fl);
		rowEntity.setHost(host);
		rowEntity.setNa(na);
		rowEntity.setPk(pk);
		rowEntity.setP(p);
		rowEntity.setPtr(ptr);
		rowEntity.setTn(tn);
		rowEntity.setU(u);
		rowEntity.setE(e);;
		rowEntity.setUl(ul);
		rowEntity.setSty(style);
		return rowEntity;
	}

	@Override
	public List<AccountInfoMainRowEntity> getAccountHostInfos() {
		List<AccountInfoMainRowEntity> items = new ArrayList<AccountInfoMainRowEntity>();
		Cursor cursor = null;
		try {
			cursor = db.query(DatabaseHelper.getAccountHostInfoTableName(), null, 
					null,  null, null, null, null);
			while(cursor != null && cursor.moveToNext()){
				AccountInfoMainRowEntity entity = new AccountInfoMainRowEntity();
				
				entity = getAccountMainRowEntity(entity, cursor);
				items.add(entity);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		return items;
	}

	@Override
	public void clearAll() {
		db.delete(DatabaseHelper.getAccountHostInfoTableName(), null,null);
		db.delete(DatabaseHelper.getSnsInfoTableName(), null,null);
	}
	
	@Override
	public void deleteAcocuntInfo(String userId , int host) {
		db.delete(DatabaseHelper.getAccountHostInfoTableName(), "u =? and host = " + host, new String[]{userId});
		db.delete(DatabaseHelper.getSnsInfoTableName(), "u =?", new String[]{userId});
	}

	@Override
	public void deletePlayerInfo(String userId,String applicationId) {
		db.delete(DatabaseHelper.getPlayerInfoTableName(), "u =? and app_id =? "
	    ,new String[]{userId,applicationId});
	}
	
	@Override
	public void deleteAcocuntInfo(String userId) {
		db.delete(DatabaseHelper.getAccountHostInfoTableName(), "u =? ", new String[]{userId});
		db.delete(DatabaseHelper.getSnsInfoTableName(), "u =?", new String[]{userId});
		db.delete(DatabaseHelper.getPlayerInfoTableName(), "u =?", new String[]{userId});
	}

	@Override
	public AccountInfoMainRowEntity getAccountHostInfo(String userId) {
		if(userId == null) return null;
		AccountInfoMainRowEntity rowEntity = new AccountInfoMainRowEntity();
		Cursor cursor = null;
		try {
			cursor = db.query(DatabaseHelper.getAccountHostInfoTableName(), null, 
					"u = ?",  new String[]{userId}, null, null, null);
			while(cursor != null && cursor.moveToNext()){
				 rowEntity = getAccountMainRowEntity(rowEntity, cursor);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		return rowEntity;
	}

	@Override
	public AccountInfoMainRowEntity getAccountHostInfoByTn(String tn) {
		if(tn == null) return null;
		AccountInfoMainRowEntity rowEntity = new AccountInfoMainRowEntity();
		Cursor cursor = null;
		try {
			cursor = db.query(DatabaseHelper.getAccountHostInfoTableName(), null, 
					"tn = ?",  new String[]{tn}, null, null, null);
			while(cursor != null && cursor.moveToNext()){
				 rowEntity = getAccountMainRowEntity(rowEntity, cursor);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		return rowEntity;
	}

	@Override
	public void persistAccountPlayerInfoRowEntityToDB(PlayerInfoRowEntity...items) {
		Cursor cursor = null;
		try {
			// Read once before the loop, then raised in memory per item, which keeps the items of
			// one call in the order given. Example: with a stored maximum of 4, three items get
			// versions 5, 6 and 7.
			int maxPlayerVersion = getMaxPlayerVersion();
			
			for(PlayerInfoRowEntity item : items){
				// release the previous item's cursor before querying again
				if(cursor != null) cursor.close();
				cursor = db.query(DatabaseHelper.getPlayerInfoTableName(), null, "u = ? and pid = ?"
						, new String[]{item.getU(),item.getPid()}, null, null, null);
				// Incremented before the write so even the first item exceeds the stored maximum.
				maxPlayerVersion++;
				if (cursor != null && cursor.moveToNext()) {
					String sql = "update " + DatabaseHelper.getPlayerInfoTableName()
							+ " set app_id = ? ,na = ? ,version = ? where u = ? and pid = ?";
					// pid is not rewritten because it is part of the key being matched; version is
					// refreshed on every update, so an updated player also becomes the latest.
					db.execSQL(sql,new Object[]{item.getA()
							,item.getNa(),maxPlayerVersion,item.getU(),item.getPid()});
				} else {
					String sql = "insert into " + DatabaseHelper.getPlayerInfoTableName()
							+ " (u,app_id,pid,na,version) values (?,?,?,?,?)";
					db.execSQL(sql,new Object[]{item.getU(),item.getA()
							,item.getPid(),item.getNa(),maxPlayerVersion});
				}
			}

		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		
		
	}

	/**
	 * Returns the highest stored version, or 0 when the query fails. On an empty table max()
	 * yields NULL, which getInt reads as 0, so the first stored player gets version 1.
	 */
	private int getMaxPlayerVersion() {
		Cursor cursor = null;
		int maxVersion = 0;
		try {
			cursor = db.rawQuery("select max(version) from " + DatabaseHelper.getPlayerInfoTableName(), null);
			if(cursor != null && cursor.moveToNext()) maxVersion = cursor.getInt(0);
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		return maxVersion;
	}
	
	@Override
	public List<PlayerInfoRowEntity> getPlayerInfos(String appId) {
		List<PlayerInfoRowEntity> items = new ArrayList<PlayerInfoRowEntity>();
		Cursor cursor = null;
		
		try {
			cursor = db.query(DatabaseHelper.getPlayerInfoTableName(), null, 
					"app_id = ? ",  new String[]{appId}, null, null, null);
			while(cursor != null && cursor.moveToNext()){
				PlayerInfoRowEntity item = new PlayerInfoRowEntity();
			
				String u = cursor.getString(cursor.getColumnIndex("u"));
				String na = cursor.getString(cursor.getColumnIndex("na"));
				String pid = cursor.getString(cursor.getColumnIndex("pid"));
				
				item.setU(u);
				item.setNa(na);
				item.setPid(pid);
				item.setA(appId);
				items.add(item);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		// Logs the whole result list through the error logger on every call.
		LogUtil.e(items);
		return items;
	}
	
	@Override
	public PlayerInfoRowEntity getPlayerInfo(String userId, String appId) {
		PlayerInfoRowEntity item = null;
		Cursor cursor = null;
		try {
			cursor = db.query(DatabaseHelper.getPlayerInfoTableName(), null, 
					"u = ? and app_id = ?" ,  new String[]{userId,appId}, null, null, null);
			while(cursor != null && cursor.moveToNext()){
				item = new PlayerInfoRowEntity();
				String na = cursor.getString(cursor.getColumnIndex("na"));
				String pid = cursor.getString(cursor.getColumnIndex("pid"));
				
				item.setU(userId);
				item.setNa(na);
				item.setPid(pid);
				item.setA(appId);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		return item;
	}

	@Override
	public PlayerInfoRowEntity getLastPlayerInfo(String appId) {
		PlayerInfoRowEntity item = null;
		Cursor cursor = null;
		try {
			String _sql = "select * from "
					+ DatabaseHelper.getPlayerInfoTableName() 
					+ " where app_id = ? and version=(select max(version) from "+ DatabaseHelper.getPlayerInfoTableName() 
					+ " where app_id = ?)";
			// appId is bound twice, first for the outer filter and then for the subquery, matching
			// the two placeholders in order.
			cursor = db.rawQuery(_sql, new String[]{appId, appId});
			while(cursor != null && cursor.moveToNext()){
				item = new PlayerInfoRowEntity();
				String u = cursor.getString(cursor.getColumnIndex("u"));
				String na = cursor.getString(cursor.getColumnIndex("na"));
				String pid = cursor.getString(cursor.getColumnIndex("pid"));
				
				item.setU(u);
				item.setNa(na);
				item.setPid(pid);
				item.setA(appId);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		return item;
	}

	@Override
	public void deletePlayerInfo(String applicationId) {
		db.delete(DatabaseHelper.getPlayerInfoTableName(),"app_id = ? ",new String[]{applicationId});
	}

	@Override
	public PlayerInfoRowEntity getLastPlayerInfo() {
		PlayerInfoRowEntity item = null;
		Cursor cursor = null;
		try {
			String _sql = "select * from "
					+ DatabaseHelper.getPlayerInfoTableName() 
					+ " where version=(select max(version) from "+ DatabaseHelper.getPlayerInfoTableName()+")";
			cursor = db.rawQuery(_sql, null);
			while(cursor != null && cursor.moveToNext()){
				item = new PlayerInfoRowEntity();
				String u = cursor.getString(cursor.getColumnIndex("u"));
				String na = cursor.getString(cursor.getColumnIndex("na"));
				String pid = cursor.getString(cursor.getColumnIndex("pid"));
				String appId = cursor.getString(cursor.getColumnIndex("app_id"));
				
				item.setU(u);
				item.setNa(na);
				item.setPid(pid);
				item.setA(appId);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		return item;
	}

	@Override
	public boolean isPlayerInfoExist(String userId) {
		Cursor cursor = null;
		boolean flag = false;
		try {
			cursor = db.query(DatabaseHelper.getPlayerInfoTableName(), null, 
					"u = ? ",  new String[]{userId}, null, null, null);
			if(cursor != null && cursor.moveToNext()){
				flag = true;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try{
				if(cursor != null)
				cursor.close();
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
		return flag;
	}
}
