/*
 * Turns JSON text from the server into model objects, with one static method per model or list of
 * models. Each method passes the string to Gson together with a type built by an anonymous
 * TypeToken subclass, so a list's element type survives erasure. The methods share no state and
 * may be called in any order. Only getCollects goes beyond parsing, filtering out entries without
 * a title.
 */
package com.dortavan.cancerprevent.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortavan.cancerprevent.model.Account;
import com.dortavan.cancerprevent.model.Action;
import com.dortavan.cancerprevent.model.AppVersion;
import com.dortavan.cancerprevent.model.Baike;
import com.dortavan.cancerprevent.model.BaikeRecommend;
import com.dortavan.cancerprevent.model.BaikeType;
import com.dortavan.cancerprevent.model.Collect;
import com.dortavan.cancerprevent.model.Group;
import com.dortavan.cancerprevent.model.Insurance;
import com.dortavan.cancerprevent.model.Order;
import com.dortavan.cancerprevent.model.Pay;
import com.dortavan.cancerprevent.model.Question;
import com.dortavan.cancerprevent.model.Result;
import com.dortavan.cancerprevent.model.SystemConfig;
import com.dortavan.cancerprevent.model.Ticket;
import com.dortavan.cancerprevent.model.WeixinUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson deserializers, one per model; each creates a fresh Gson from GsonUtil. A JSON null or an
 * empty string yields null, and malformed input throws Gson's JsonSyntaxException.
 */
public class JsonUtils {
	public static List<BaikeType> getBaikeList(String data) {
		Gson g = GsonUtil.CreateGson();
		// The empty braces make an anonymous subclass; TypeToken reads List<BaikeType> from it, so
		// Gson fills the list with BaikeType objects rather than generic maps.
		List<BaikeType> obj = g.fromJson(data,
				new TypeToken<List<BaikeType>>() {
				}.getType());
		return obj;
	}
	
	public static List<Ticket> getTickets(String data) {
		Gson g = GsonUtil.CreateGson();
		List<Ticket> obj = g.fromJson(data,
				new TypeToken<List<Ticket>>() {
				}.getType());
		return obj;
	}
	
	public static List<Collect> getCollects(String data) {
		Gson g = GsonUtil.CreateGson();
		List<Collect> obj = g.fromJson(data,
				new TypeToken<List<Collect>>() {
				}.getType());
		// Filtering keeps the original order; for entries titled "a", "" and null, the result
		// holds only the "a" entry.
		List<Collect> result = new ArrayList<Collect>();
		// A null from fromJson (empty or "null" input) gives null, as in the other helpers.
		if(obj == null){
			return null;
		}
		for(Collect collect: obj){
			// Prints every title, including the empty and null ones about to be dropped.
			System.out.println("collect.getTitle():" + collect.getTitle());
			if( collect.getTitle() != null && !"".equals(collect.getTitle()) ){
				result.add(collect);
			}
		}
		return result;
	}
	
	public static List<Baike> getBaikes(String data) {
		Gson g = GsonUtil.CreateGson();
		List<Baike> obj = g.fromJson(data,
				new TypeToken<List<Baike>>() {
				}.getType());
		return obj;
	}
	
	/**
	 * For a plain class the TypeToken yields the same type as Insurance.class, so this parses one
	 * JSON object rather than an array.
	 */
	public static Insurance getInsurance(String data) {
		Gson g = GsonUtil.CreateGson();
		Insurance obj = g.fromJson(data,
				new TypeToken<Insurance>() {
				}.getType());
		return obj;
	}
	

	public static List<Action> getActions(String data) {
		Gson g = GsonUtil.CreateGson();
		List<Action> obj = g.fromJson(data,
				new TypeToken<List<Action>>() {}.getType());
		return obj;
	}
	/**
	 * Unlike getActions, this expects one JSON object, not an array.
	 */
	public static Action getRecommandAction(String data){
		Gson g = GsonUtil.CreateGson();
		Action obj = g.fromJson(data,
				new TypeToken<Action>() {}.getType());
		return obj;
	}
	
	

	public static List<Group> getGroups(String data) {
		Gson g = GsonUtil.CreateGson();
		List<Group> obj = g.fromJson(data,
				new TypeToken<List<Group>>() {
				}.getType());
		return obj;
	}
	
	/**
	 * Parses a single JSON object, whereas getGroups expects an array.
	 */
	public static Group getGroup(String data) {
		Gson g = GsonUtil.CreateGson();
		Group obj = g.fromJson(data,
				new TypeToken<Group>() {
				}.getType());
		return obj;
	}
	
	public static Account getAccount(String data) {
		Gson g = GsonUtil.CreateGson();
		Account obj = g.fromJson(data,
				new TypeToken<Account>() {
				}.getType());
		return obj;
	}
	
	public static AppVersion getVersionInfo(String data) {
		Gson g = GsonUtil.CreateGson();
		AppVersion obj = g.fromJson(data,
				new TypeToken<AppVersion>() {
				}.getType());
		return obj;
	}
	
	public static List<SystemConfig> getConfigs(String data) {
		Gson g = GsonUtil.CreateGson();
		List<SystemConfig> obj = g.fromJson(data,
				new TypeToken<List<SystemConfig>>() {
				}.getType());
		return obj;
	}
	
	public static List<Question> getQuestions(String data) {
		Gson g = GsonUtil.CreateGson();
		List<Question> obj = g.fromJson(data,
				new TypeToken<List<Question>>() {
				}.getType());
		return obj;
	}
	
	/**
	 * Each Result's nested questionnaire object is parsed into a Question by the same call.
	 */
	public static List<Result> getResults(String data) {
		Gson g = GsonUtil.CreateGson();
		List<Result> obj = g.fromJson(data,
				new TypeToken<List<Result>>() {
				}.getType());
		return obj;
	}
	
	public static List<Pay> getPays(String data) {
		Gson g = GsonUtil.CreateGson();
		List<Pay> obj = g.fromJson(data,
				new TypeToken<List<Pay>>() {
				}.getType());
		return obj;
	}
	
	public static WeixinUser getWeixinUser(String data) {
		Gson g = GsonUtil.CreateGson();
		WeixinUser obj = g.fromJson(data,
				new TypeToken<WeixinUser>() {
				}.getType());
		return obj;
	}
	
	/**
	 * Each element goes through the same mapping as getInsurance, including the nested claim
	 * lists.
	 */
	public static List<Insurance> getInsurances(String data) {
		Gson g = GsonUtil.CreateGson();
		List<Insurance> obj = g.fromJson(data,
				new TypeToken<List<Insurance>>() {
				}.getType());
		return obj;
	}

	public static List<Order> getOrders(String data) {
		Gson g = GsonUtil.CreateGson();
		List<Order> obj = g.fromJson(data,
				new TypeToken<List<Order>>() {
				}.getType());
		return obj;
	}

	/**
	 * Parses one order object; getOrders handles an array of them.
	 */
	public static Order getOrder(String data) {
		Gson g = GsonUtil.CreateGson();
		Order obj = g.fromJson(data,
				new TypeToken<Order>() {
				}.getType());
		return obj;
	}

	/**
	 * Expects a JSON array; a single object here makes Gson throw.
	 */
	public static List<BaikeRecommend> getBaikeRecommendList(String data){
		Gson g = GsonUtil.CreateGson();
		List<BaikeRecommend> obj = g.fromJson(data,
				new TypeToken<List<BaikeRecommend>>() {
				}.getType());
		return obj;
	}

}
