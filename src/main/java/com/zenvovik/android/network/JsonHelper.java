/*
 * Turns the body of a server reply into fields of a Response object, choosing the parsing rules by
 * the request id it is given. The body is parsed once into a JSONObject. A switch on the id then
 * reads that request's keys and either writes scalars into response fields or appends value
 * objects to its lists. Most replies carry an integer status, and the payload keys value1, value8
 * and value9 are read only when that status is 200. A missing required key or a wrong type makes
 * org.json throw JSONException, which ends the method with any fields set before that point left
 * on response.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenvovik.android.ui.MainApplication;
import com.zenvovik.android.util.CommonUtilities;
import com.zenvovik.android.util.DBResultVO;
import com.zenvovik.android.util.DownloadHistoryVO;
import com.zenvovik.android.util.HistoryVO;
import com.zenvovik.android.util.LeaderBoardVO;
import com.zenvovik.android.util.OfferVO;
import com.zenvovik.android.util.OperatorVO;
import com.zenvovik.android.util.RechargePlanVO;
import com.zenvovik.android.util.RedeemOfferVO;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state besides its log tag, so one instance can parse any number of replies; all the
 * work is in parseJSONResponse.
 */
public class JsonHelper {
	/**
	 * Log tag used only by the default branch; it is built from the simple class name, so renaming
	 * the class changes the tag.
	 */
	private final String TAG = "ZenvoVik_"+JsonHelper.class.getSimpleName();

	
	
	/**
	 * Fills response in place and returns nothing, so callers read the result from the same
	 * Response object they passed in. The body must be JSON object text: the first step throws
	 * JSONException for arrays or malformed input before any field is touched. responseid is
	 * matched against the Request_Code constants imported statically from HttpSender, which the
	 * switch needs to be compile-time ints.
	 */
	void parseJSONResponse(int responseid, String body, Response response) throws JSONException {
		
		JSONObject data = new JSONObject(body);
		
		// Labels that share a block, such as the four sign-in codes, get identical parsing, and
		// every block ends in break, so no reply runs on into the next block.
		switch (responseid) {
		
			
			
			// This reply has no status field. code, message, count and pages are read at top
			// level, and the offers array is read whatever code says, so a reply lacking any of
			// these keys throws.
			case GET_FYBER_OFFERS:
				response.code = data.getString("code");
				response.message = data.getString("message");
		
				response.count = data.getInt("count");
				response.pages = data.getInt("pages");
				
				// The currency name and support URL come from a nested information object that
				// must be present.
				JSONObject information = data.getJSONObject("information");
				response.virtual_currency = information.getString("virtual_currency");
				response.support_url = information.getString("support_url");
				
				JSONArray offerlists = data.getJSONArray("offers");
						
				// Each array element becomes one OfferVO appended to response.offerList in server
				// order; an empty array leaves the list as it was.
				for (int i = 0; i < offerlists.length(); i++) {
					JSONObject obj = offerlists.getJSONObject(i);
					OfferVO offerRequestVO = new OfferVO();
					
					offerRequestVO.setTitle(obj.getString("title"));
					offerRequestVO.setOffer_id(obj.getString("offer_id"));
					offerRequestVO.setTeaser(obj.getString("teaser"));
					offerRequestVO.setRequired_actions(obj.getString("required_actions"));
					
					offerRequestVO.setLink(obj.getString("link"));
					offerRequestVO.setPayout(obj.getString("payout"));
					
					// Only the readable form of time_to_payout is kept, and both this object and
					// thumbnail must exist on every offer or the whole parse throws.
					JSONObject timeToPayoutOBJ = obj.getJSONObject("time_to_payout");
					offerRequestVO.setTime_to_payout(timeToPayoutOBJ.getString("readable"));
					  
					JSONObject thumbnail = obj.getJSONObject("thumbnail");
					offerRequestVO.setLowres(thumbnail.getString("lowres"));
					offerRequestVO.setHires(thumbnail.getString("hires"));
					// setFrom(2) sets these offers apart from the ones built in the Vavia and
					// first-page branches, which pass 1.
					offerRequestVO.setFrom(2);
					response.offerList.add(offerRequestVO);
				}
				
				break;
				
	
			
			case SEND_SIGNIN_EMAILLINK:
			case SEND_SIGNUP_EMAILLINK:
			case SEND_SIGNIN_SOCIALLLINK:
			case SEND_LOGIN_MOBILE:
				// Status decides which keys are read. 200 reads the full login payload, 402 and
				// 401 read only message, and any other status leaves everything except status
				// untouched.
				response.status= data.getInt("status");
				if(response.status == 200)
				{
					response.message = data.getString("message");
					// The user id and auth token arrive under value1 and value2 here, while most
					// other replies put the token under value9.
					response.uid=data.getString("value1");
					response.authtoken=data.getString("value2");
					// value8 is required on success, while new_user and value6 are optional and
					// keep their earlier values in response when they are absent.
					response.verifystatus= data.getBoolean("value8");
					if(data.has("new_user"))
					{
						response.new_user = data.getBoolean("new_user");
					}
					if(data.has("value6"))
					{
						response.invite_id= data.getString("value6");
					}
					
				}else if(response.status == 402)
				{
					response.message = data.getString("message");
				}
				else if(response.status == 401)
				{
					response.message = data.getString("message");
				}
				
				break;
				
			case GET_BALANCE:
				response.status= data.getInt("status");
				
				if(response.status == 200)
				{
					// Balance is kept as the raw string from value1. points is read as a long only
					// when value2 is present, so a reply without it leaves points as it was.
					response.balance= data.getString("value1");
					response.authtoken = data.getString("value9");
					response.verifystatus= data.getBoolean("value8");
					if(data.has("value2"))
					{
						response.points = data.getLong("value2");
					}
					if(data.has("value10"))
					{
						response.first_page_event = data.getBoolean("value10");
					}
				}
				break;
			
			case UPDATE_PROFILE:
				response.status = data.getInt("status");
				if(response.status == 200)
				{
				// On success the readable text comes from value1 rather than a message key, and
				// value2 is an optional verified flag.
				response.message = data.getString("value1");
				if(data.has("value2"))
				{
					response.verified = data.getBoolean("value2");
				}
	
				response.authtoken = data.getString("value9");
				response.verifystatus = data.getBoolean("value8");
				}
				
				break;
				
			case GET_RECHARGE:
				response.status = data.getInt("status");
				// optString does not throw when value1 is absent, so message is filled before the
				// status check for any status. On 200, value1 is read again with getString, which
				// makes it required there.
				response.message = data.optString("value1");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					response.message = data.getString("value1");
				}
				
				break;
				
			case GET_VAVIA_OFFERS:
			case GET_VAVIA_CLICK_OFFERS:
				response.status= data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONArray offerlist = data.getJSONArray("value1");
					
					
					// The Vavia reply has no code or message, so both are set to the literal ok on
					// success; this fills the same fields the Fyber branch fills.
					response.code = "ok";
					response.message = "ok";
					
					
					// title, offer_id, link, payout, lowres, hires and provider are required on
					// every element. The has checks make the rest optional, and when an optional
					// key is missing its setter is simply not called.
					for (int i = 0; i < offerlist.length(); i++) {
						JSONObject obj = offerlist.getJSONObject(i);
						OfferVO offerVO = new OfferVO();
						offerVO.setTitle(obj.getString("title"));
						offerVO.setOffer_id(obj.getString("offer_id"));
						if(obj.has("teaser"))
							offerVO.setTeaser(obj.getString("teaser"));
						if(obj.has("teaser1"))
							offerVO.setTeaser1(obj.getString("teaser1"));
						offerVO.setLink(obj.getString("link"));
						if(obj.has("link1"))
							offerVO.setLink1(obj.getString("link1"));
						offerVO.setPayout(obj.getString("payout"));
						offerVO.setLowres(obj.getString("lowres"));
						offerVO.setHires(obj.getString("hires"));
						offerVO.setProvider(obj.getString("provider"));
						offerVO.setFrom(1);
						if(obj.has("time_to_payout"))
							offerVO.setTime_to_payout(obj.getString("time_to_payout"));
						if(obj.has("package_name"))
						{
							offerVO.setPackage_name(obj.getString("package_name"));
						}
						if(obj.has("terms"))
						{
							offerVO.setTerms(obj.getString("terms"));
						}
						if(obj.has("wifi"))
						{
							// The integer wifi key is stored through setAddParams.
							offerVO.setAddParams(obj.getInt("wifi"));
						}
						if(obj.has("show"))
						{
							offerVO.setShow(obj.getBoolean("show"));
						}
						if(obj.has("btn"))
						{
							offerVO.setBtnText(obj.getString("btn"));
						}
						if(obj.has("down_txt"))
						{
							offerVO.setBottonText(obj.getString("down_txt"));
						}
						
						response.offerList.add(offerVO);
					}
				}
				break;
				
			case GET_PREPAID:
			case GET_POSTPAID:
				response.status = data.getInt("status");
				if(response.status == 200)
				{
					JSONObject value1= data.getJSONObject("value1");
					                   
					// Operators arrive as two parallel arrays, key and val, paired by index. The
					// loop runs over key, so val needs at least as many entries or getString
					// throws. For example, key [a, b] with val [x, y] gives two OperatorVO
					// entries, a/x and b/y.
					JSONArray keyarray= value1.getJSONArray("key");
					JSONArray valarray = value1.getJSONArray("val");
					
					
					
					for(int i=0;i<keyarray.length();i++)
					{
						OperatorVO opvo = new OperatorVO();
						opvo.setKey(keyarray.getString(i));
						opvo.setValue(valarray.getString(i));
						response.operatorList.add(opvo);
						
					}
					
					// value8 and value9 are read after the list is built, so if either fails,
					// operatorList is already filled.
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
				}
				break;
			
			case GET_HISTORY:
				response.status = data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONArray historylist = data.getJSONArray("value1");
					
					for(int i=0;i<historylist.length();i++)
					{
						JSONObject obj = historylist.getJSONObject(i);
						
						HistoryVO converteHistoryVO = new HistoryVO();
						converteHistoryVO.setUser_id(obj.getString("user_id"));
						converteHistoryVO.setProcess(obj.getString("process"));
						converteHistoryVO.setValue(obj.getString("value"));
						converteHistoryVO.setAmount(obj.getString("amount"));
						converteHistoryVO.setMsg(obj.getString("msg"));
						String appName ="";
						// The process string, compared ignoring case, decides where each entry's
						// app name comes from.
						if(converteHistoryVO.getProcess().equalsIgnoreCase("offer"))
						{
							appName = obj.getString("app_name");
							// For offer entries, app_name is Base64 text and is decoded through
							// CommonUtilities; recharge and dynamic entries use it as sent.
							appName = CommonUtilities.getBase64DecodedString(appName);
						}else if(converteHistoryVO.getProcess().equalsIgnoreCase("recharge"))
						{
							appName = obj.getString("app_name");
						}else if(converteHistoryVO.getProcess().equalsIgnoreCase("first_install"))
						{
							// Referral and contest entries get a fixed label and never read the
							// server's app_name, so those entries may omit it.
							appName = "Referal bonus";
						}else if(converteHistoryVO.getProcess().equalsIgnoreCase("commission"))
						{
							appName = "Referal bonus";
						}else if(converteHistoryVO.getProcess().equalsIgnoreCase("contest"))
						{
							appName = "Contest";
						}else
						{
							// entries with an unknown process are skipped
							if(!converteHistoryVO.getProcess().equalsIgnoreCase("dynamic"))
							{
								// The continue comes before number, provider and created_at are
								// read, so a skipped entry does not need to carry them.
								continue;
							}
							appName = obj.getString("app_name");
						}
						converteHistoryVO.setApp_name(appName);
						// number, provider and created_at are required on every kept entry, and
						// created_at is read as a long.
						converteHistoryVO.setNumber(obj.getString("number"));
						converteHistoryVO.setProvider(obj.getString("provider"));
						converteHistoryVO.setCreated_at(obj.getLong("created_at"));
						response.historyList.add(converteHistoryVO);
					}
					
				}
				break;
			
			case RESEND_VERIFICATION_EMAIL:
				response.status = data.getInt("status");
				if(response.status == 200)
				{
					response.message = data.getString("value1");
					response.authtoken = data.getString("value9");
					response.verifystatus = data.getBoolean("value8");
				}
				
				break;
			// On 200 the text in value1 goes to message, together with the token and verify flag;
			// any other status sets only status.
			case SEND_INSTALLED_PACKAGES:
				response.status = data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					response.message = data.getString("value1");
				}
				
				break;
			case GET_INSTALLED_PACKAGES:
				
				response.status= data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONArray installid=data.getJSONArray("value1");
					
					for(int i=0;i<installid.length();i++)
					{
						
						// Each element is turned into a string by toString, so numbers and nested
						// values are kept as their text instead of being rejected.
						response.lis_install_packages.add(installid.get(i).toString());
						
					}
				}
				break;
				
			case GET_INVITE_LINK:
				response.status= data.getInt("status");
				if(response.status == 200)
				{
					// value1 is required and value2 through value6 are each optional. This branch
					// reads value5 as the invite title, which GET_INVITE_LABLE_LINK below does not
					// read.
					response.personal_link = data.getString("value1");
					if(data.has("value2"))
					{
						response.invite_text = data.getString("value2");
					}
					if(data.has("value3"))
					{
						response.share_text = data.getString("value3");
					}
					if(data.has("value4"))
					{
						response.invite_btn_text = data.getString("value4");
					}
					if(data.has("value5"))
					{
						response.invite_title = data.getString("value5");
					}
					if(data.has("value6"))
					{
						response.invite_id = data.getString("value6");
					}
					response.authtoken = data.getString("value9");
					response.verifystatus = data.getBoolean("value8");
				}
				break;
			
			case GET_OP_FROM_NUM:
				response.status= data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONObject jObject=data.getJSONObject("value1");
					// When value1 holds operator_key, both operator_val and the plan array are
					// also required. Otherwise the whole value1 object is kept as JSON text in
					// message; for example, an empty value1 gives the text {}.
					if(jObject.has("operator_key"))
					{
						response.operator_key = jObject.getString("operator_key");
						response.operator_value = jObject.getString("operator_val");
						JSONArray planArray = jObject.getJSONArray("plan");
						
						for(int i = 0 ; i < planArray.length();i++)
						{
							RechargePlanVO planVO = new RechargePlanVO();
							JSONObject object = planArray.getJSONObject(i);
							planVO.setPrice(object.getString("price"));
							planVO.setValidity(object.getString("validity"));
							planVO.setTalktime(object.getString("talktime"));
							// The server key is benefits, plural, and it feeds setBenefit.
							planVO.setBenefit(object.getString("benefits"));
							
							response.planList.add(planVO);
						}
					}else
					{
						response.message = jObject.toString();
					}
				}
				break;
			
			case SEND_PARSE_STATUS:
				response.status= data.getInt("status");
				if(response.status == 200)
				{
					// Reads the same balance, token and verify keys as GET_BALANCE, but not the
					// optional points or value10 flag.
					response.balance= data.getString("value1");
					response.authtoken = data.getString("value9");
					response.verifystatus= data.getBoolean("value8");
				}
				break;
			
			case SEND_EVENT_TO_VAVIA:
			case SEND_MAT_EVENT:
				// Nothing is read from these replies, yet the body was still parsed at the top, so
				// a non-JSON body throws even here.
				break;
			
			case SEND_APP_VERSION:
				response.status= data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					response.message = data.getString("value1");
				}
				break;
			case GET_APP_DOWNLOAD_HISTORY:
				response.status =data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONArray dhistoryjson = data.getJSONArray("value1");
					for (int i = 0; i < dhistoryjson.length(); i++) {
						
						JSONObject obj = dhistoryjson.getJSONObject(i);
						DownloadHistoryVO converteDownloadHistoryVO = new DownloadHistoryVO();
						// Only the app name and created_at are kept per entry. app_name is Base64
						// and is decoded the same way as offer entries in GET_HISTORY.
						converteDownloadHistoryVO.setAppName(CommonUtilities.getBase64DecodedString(obj.getString("app_name")));
						converteDownloadHistoryVO.setTime(obj.getLong("created_at"));
						response.downloadHistoryList.add(converteDownloadHistoryVO);
					}
				}
				break;
				
			case UPDATE_PUSH_SETTINGS:
				response.status = data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					response.message = data.getString("value1");
				}
				break;
			case GET_CONTEST_DATA:
			case GET_CURRENT_CONTEST_DATA:
				response.status = data.getInt("status");
				if(response.status== 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONObject contest = data.getJSONObject("value1");
					// refresh and contest_id are required along with the contest array.
					response.isRefresh = contest.getBoolean("refresh");
					response.contestid = contest.getString("contest_id");
					JSONArray jsonArray = contest.getJSONArray("contest");
					// Each contest row holds parallel title and val arrays that become one
					// LinkedHashMap, which keeps the title order. A row with an empty title array
					// is dropped, and a repeated title overwrites the earlier value in its map.
					// For example, title [Rank, Prize] with val [1, 50] gives {Rank=1, Prize=50}.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i); 
						JSONArray key = obj.getJSONArray("title");
						JSONArray value = obj.getJSONArray("val");
						if(key.length() > 0)
						{
							LinkedHashMap<String , String> item = new LinkedHashMap<String, String>();
							for(int j =0 ; j < key.length();j++)
							{
								item.put(key.getString(j), value.getString(j));
							}
							response.ContestList.add(item);
						}
						
						
					}
					
					
					
				}
				break;
			case GET_FUTURE_CONTEST:
			case GET_PREV_CONTEST:
				response.status =data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONObject value1 = data.getJSONObject("value1");
					// This uses the same row-to-map conversion as the current-contest branch, but
					// value1 is not read for refresh or contest_id here, so those fields are left
					// alone.
					JSONArray jsonArray = value1.getJSONArray("contest");
					for(int i = 0; i < jsonArray.length() ; i++)
					{
						JSONObject obj = jsonArray.getJSONObject(i); 
						JSONArray key = obj.getJSONArray("title");
						JSONArray value = obj.getJSONArray("val");
						if(key.length() > 0)
						{
							LinkedHashMap<String , String> item = new LinkedHashMap<String, String>();
							for(int j =0 ; j < key.length();j++)
							{
								item.put(key.getString(j), value.getString(j));
							}
							response.ContestList.add(item);
						}
						
					}
					
					
					
				}
				break;
				
			case GET_INVITE_LABLE_LINK:
				response.status= data.getInt("status");
				if(response.status == 200)
				{
					response.personal_link = data.getString("value1");
					if(data.has("value2"))
					{
						response.invite_text = data.getString("value2");
					}
					if(data.has("value3"))
					{
						response.share_text = data.getString("value3");
					}
					if(data.has("value4"))
					{
						response.invite_btn_text = data.getString("value4");
					}
					if(data.has("value6"))
					{
						response.invite_id = data.getString("value6");
					}
					response.authtoken = data.getString("value9");
					response.verifystatus = data.getBoolean("value8");
				}
				break;
				
			case GET_GAME_COUNT:
				response.status = data.getInt("status");
				if(response.status ==200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONObject value1 = data.getJSONObject("value1");
					// The count is kept as the msg string, and show is a required boolean.
					response.game_count = value1.getString("msg");
					response.show = value1.getBoolean("show");
					
				}
				break;
				
			case GET_CARD_GAME_STATUS:
			case SEND_BID_AMOUNT:
				response.status =data.getInt("status");
				if(response.status==200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONObject value1  = data.getJSONObject("value1");
					
					// view, the three card keys and the three total_card keys are optional, while
					// msg, desc and current_pts are required. current_pts is read last, so a reply
					// lacking it throws after the card fields are already set.
					response.msg = value1.getString("msg");
					if(value1.has("view"))
					response.view = value1.getInt("view");
					response.desc = value1.getString("desc");
					if(value1.has("total_count"))
					{
						response.total_count = value1.getString("total_count");
					}
					if(value1.has("card1"))
					{
						response.mycard1 = value1.getInt("card1");
					}
					if(value1.has("card2"))
					{
						response.mycard2 = value1.getInt("card2");
					}
					if(value1.has("card3"))
					{
						response.mycard3 = value1.getInt("card3");
					}
					if(value1.has("total_card1"))
					{
						response.totalcard1 = value1.getInt("total_card1");
					}
					if(value1.has("total_card2"))
					{
						response.totalcard2 = value1.getInt("total_card2");
					}
					if(value1.has("total_card3"))
					{
						response.totalcard3 = value1.getInt("total_card3");
					}
					
					response.points = value1.getLong("current_pts");
				}
				break;
				
			case GET_DAILY_BONUS:
				response.status = data.getInt("status");
				if(response.status==200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONObject value1  = data.getJSONObject("value1");
					// Unlike the take-part branch, desc and view are required here. current_count
					// is stored as a string and period as an int.
					response.msg = value1.getString("msg");
					response.desc= value1.getString("desc");
					response.view = value1.getInt("view");
					
					if(value1.has("current_count"))
					{
						response.daily_bonus_participants = value1.getString("current_count");
					}
					if(value1.has("period"))
					{
						response.daily_bonus_period = value1.getInt("period");
					}
					
					 
				}
				break;
			case TAKE_PART_IN_DAILY_BONUS:
			case END_PART_IN_DAILY_BONUS:
				response.status = data.getInt("status");
				if(response.status==200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONObject value1 = data.getJSONObject("value1");
					
					// Here desc is optional and view is not read at all.
					response.msg = value1.getString("msg");
					if(value1.has("desc"))
					{
						response.desc = value1.getString("desc");
					}
					
					if(value1.has("current_count"))
					{
						response.daily_bonus_participants = value1.getString("current_count");
					}
					if(value1.has("period"))
					{
						response.daily_bonus_period = value1.getInt("period");
					}
					
				}
				break;
				
			case SEND_UNINSTALLED_PACKAGES:
				
				response.status = data.getInt("status");
				if(response.status==200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					response.message = data.getString("value1");
				}
				
				break;
				
			case GET_REDDEM_OFFERS:
				response.status= data.getInt("status");
				if(response.status==200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONArray value1  = data.getJSONArray("value1");
					for(int i=0;i < value1.length();i++)
					{
						
						JSONObject obj = value1.getJSONObject(i);
						RedeemOfferVO offerRequestVO = new RedeemOfferVO();
						
						// Every key read for an offer is required, and the package name read here
						// is then looked up on the device.
						offerRequestVO.setTitle(obj.getString("title"));
						offerRequestVO.setOffer_id(obj.getString("offer_id"));
						offerRequestVO.setTeaser(obj.getString("teaser"));
						offerRequestVO.setPayout(obj.getString("payout"));
						offerRequestVO.setLowres(obj.getString("lowres"));
						offerRequestVO.setHires(obj.getString("hires"));
						offerRequestVO.setTime_to_payout(obj.getString("time_to_payout"));
						offerRequestVO.setPackage_name(obj.getString("package_name"));
						offerRequestVO.setDisplay(obj.getString("display"));
						offerRequestVO.setTerms(obj.getString("terms"));
						offerRequestVO.setRedeemtext(obj.getString("redeemtext"));
						
						// The package manager comes from the static application context, so
						// MainApplication.applicationContext must be set before this reply is
						// parsed.
						PackageManager pm = MainApplication.applicationContext.getPackageManager();
						
						// only offers whose app is installed are listed
						if(pm!=null){
							try {
								// Any failure in the lookup, including an unknown package name,
								// drops the offer through the catch. When pm is null, the check is
								// skipped and every offer is kept.
								PackageInfo info = pm.getPackageInfo(offerRequestVO.getPackage_name(), 8192);
								if(info ==null)
								{
									continue;
								}
							} catch (Exception e) {
								continue;
							}
						}
						response.redeemOfferList.add(offerRequestVO);
						
					}
				}
				break;
				
			case REDDEM_OFFER:
				response.status = data.getInt("status");
				if(response.status==200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken =data.getString("value9");
					JSONObject value1 = data.getJSONObject("value1");
					// The redeem result text goes into message from the result key, alongside the
					// display, offer_id and package_name keys.
					response.message = value1.getString("result");
					response.display = value1.getString("display");
					response.offer_id = value1.getString("offer_id");
					response.package_name = value1.getString("package_name");
				}
				break;
			case GET_FIRST_PAGE_OFFER:
				
				// This branch reads no status and no value8 or value9 and requires a value1 array.
				// Each element needs teaser in addition to the keys the Vavia branch requires,
				// while teaser1, link1, btn and down_txt are not read.
				JSONArray value2 = data.getJSONArray("value1");
				for(int i=0;i < value2.length();i++){
				
					
					JSONObject obj = value2.getJSONObject(i);
					OfferVO offerVO = new OfferVO();
					offerVO.setTitle(obj.getString("title"));
					offerVO.setOffer_id(obj.getString("offer_id"));
					offerVO.setTeaser(obj.getString("teaser"));
					
					offerVO.setLink(obj.getString("link"));
					offerVO.setPayout(obj.getString("payout"));
					offerVO.setLowres(obj.getString("lowres"));
					offerVO.setHires(obj.getString("hires"));
					offerVO.setProvider(obj.getString("provider"));
					offerVO.setFrom(1);
					if(obj.has("time_to_payout"))
						offerVO.setTime_to_payout(obj.getString("time_to_payout"));
					if(obj.has("package_name"))
					{
						offerVO.setPackage_name(obj.getString("package_name"));
					}
					if(obj.has("terms"))
					{
						offerVO.setTerms(obj.getString("terms"));
					}
					if(obj.has("wifi"))
					{
						offerVO.setAddParams(obj.getInt("wifi"));
					}
					if(obj.has("show"))
					{
						offerVO.setShow(obj.getBoolean("show"));
					}
					
					response.offerList.add(offerVO);
					
				}
				
				break;
				
				
			case GET_SLOT_MACHINE:
			case GET_SLOT_MACHINE_START:
			case GET_SLOT_MACHINE_END:
				// All three slot phases share one parser. slot_result is optional; msg, desc,
				// result and current_pts are required, and result is stored in message.
				response.status = data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONObject value1 = data.getJSONObject("value1");
					response.msg = value1.getString("msg");
					response.desc = value1.getString("desc");
					response.message = value1.getString("result");
					if(value1.has("slot_result"))
					{
						response.slot_results = value1.getString("slot_result");
					}
					
					response.points = value1.getLong("current_pts");
					
					
				}
				break;
				
				
				
			case GET_HISTORY_POINTS:
				response.status =data.getInt("status");
				if(response.status==200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONArray value1 = data.getJSONArray("value1");
					for(int i=0;i<value1.length();i++)
					{
						
						JSONObject jsonObject = value1.getJSONObject(i);
						
						HistoryVO vo = new HistoryVO();
						
						// Builds HistoryVO with a different mapping from GET_HISTORY: the title
						// key fills app_name and the status key fills number, and no user id,
						// process or provider is set.
						vo.setValue(jsonObject.getString("value"));
						vo.setAmount(jsonObject.getString("amount"));
						vo.setMsg(jsonObject.getString("msg"));
						vo.setApp_name(jsonObject.getString("title"));
						vo.setNumber(jsonObject.getString("status"));
						
						vo.setCreated_at(jsonObject.getLong("created_at"));
						response.historyList.add(vo);
						
						
					}
					
					

				}
				break;
				
			case RETRIVE_PROFILE:
				response.status = data.getInt("status");
				if(response.status == 200)
				{
					JSONArray value1 = data.getJSONArray("value1");
					// Only the first element of value1 is read. An empty array skips the profile
					// fields but still reads the token and verify flag.
					if(value1.length()>0)
					{
						JSONObject obj = value1.getJSONObject(0);
						response.gender = obj.getInt("gender");
						try {
							// dob is scaled by 1000, as from seconds to milliseconds, so 86400
							// becomes 86400000. A missing or non-numeric dob is swallowed by the
							// catch and leaves dob unchanged.
							response.dob = obj.getLong("dob") * 1000;	
						} catch (Exception e) {
						}
						
						response.occupation = obj.getInt("occupation");
						response.income = obj.getInt("income");
						response.hobbies = obj.getString("hobbies");
						response.name = obj.getString("name");
						response.mobile = obj.getString("mobile");
						response.city = obj.getString("city");
						response.verified = obj.getBoolean("verified");
						
					}
					
					response.authtoken= data.getString("value9");
					response.verifystatus = data.getBoolean("value8");
					
				}
				break;
				
			case PROFILE_VERIFICATION_CODE:
				response.status = data.getInt("status");
				if(response.status== 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					
					JSONObject value1 = data.getJSONObject("value1");
					
					response.msg = value1.getString("msg");
					// The view key is stored as a string in message here, while other branches
					// store view as an int in response.view.
					response.message = value1.getString("view");
				}
				break;
				
			case VERIFY_CODE:
				response.status = data.getInt("status");
				if(response.status== 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken =data.getString("value9");
					JSONObject value1 = data.getJSONObject("value1");
					response.msg = value1.getString("msg");
					
					// Here verified comes from inside value1, not from top-level value2 as in
					// UPDATE_PROFILE.
					response.verified = value1.getBoolean("verified");
					
				}
				break;
				
			case GET_TICTACTOE_SCHEDULE:
				response.status = data.getInt("status");
				if(response.status== 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONObject value1 = data.getJSONObject("value1");
					// All four value1 keys are required, with current_pts as a long and view as an
					// int.
					response.msg = value1.getString("msg");
					response.desc = value1.getString("desc");
					response.points = value1.getLong("current_pts");
					response.view = value1.getInt("view");
					
					
				}
				break;
				
			case PLAY_TIC_TAC_TOE:
				response.status = data.getInt("status");
				if(response.status== 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken =data.getString("value9");
					JSONObject value1 = data.getJSONObject("value1");
					response.msg = value1.getString("msg");
					response.desc = value1.getString("desc");
					response.points = value1.getLong("current_pts");
					// game_plate is kept as the raw string from the server, and the board is not
					// parsed.
					response.game_plate = value1.getString("game_plate");
				}
				break;
				
			case SEND_TICTACTOE_RESULTS:
				response.status = data.getInt("status");
				if(response.status== 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONObject value1 = data.getJSONObject("value1");
					// This has the same shape as the play reply, minus the game plate.
					response.msg = value1.getString("msg");
					response.desc = value1.getString("desc");
					response.points = value1.getLong("current_pts");
				}
				break;
				
			case GET_DAILY_LEADERS:
			case GET_WEEKLY_LEADERS:
			case GET_MONTHLY_LEADERS:
				
				
				response.status = data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONObject value1=data.getJSONObject("value1");
					
					// All three leaderboard periods parse the same record array. Each record needs
					// name, points, rank, city and highlight, with points and rank read as ints.
					JSONArray recordArray = value1.getJSONArray("record");
					
					for(int i=0; i < recordArray.length();i++)
					{
						JSONObject recordObj = recordArray.getJSONObject(i);
						LeaderBoardVO leaderBoardVO = new LeaderBoardVO();
						leaderBoardVO.setName(recordObj.getString("name"));
						leaderBoardVO.setPoints(recordObj.getInt("points"));
						leaderBoardVO.setRank(recordObj.getInt("rank"));
						leaderBoardVO.setCity(recordObj.getString("city"));
						
						leaderBoardVO.setHighLight(recordObj.getBoolean("highlight"));
						
						response.leader_list.add(leaderBoardVO);
						
					}
					// desc is read after the loop, so a reply missing it throws with leader_list
					// already filled.
					response.desc = value1.getString("desc");
					
				}
				break;
			case GET_REDEEM_OFFER_CNT:
				
				response.status = data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
				
					JSONObject value1 = data.getJSONObject("value1");
					String packageList= value1.getString("pack");                          
					// pack is one comma-separated string of package names. split drops trailing
					// empty pieces and TextUtils.isEmpty skips empty ones in the middle, so a,,b
					// gives three pieces of which two are looked up. Names are not trimmed, so a
					// space after a comma becomes part of the name.
					String temp_packageList[] = packageList.split(",");
					
					
					// counts the listed packages that are installed
					int counter =0;
					for(int i=0; i< temp_packageList.length;i++)
					{
						
						
						try {
							
							if(!TextUtils.isEmpty(temp_packageList[i]) )
							{
								PackageInfo info =MainApplication.applicationContext .getPackageManager().getPackageInfo(temp_packageList[i], 8192);
							    
								if(info !=null)
								{
									
									counter++;
									
								}
							}
							
						} catch (Exception e) {
							// A failed lookup only prints the stack trace and leaves counter
							// unchanged, and the loop moves on to the next name.
							e.printStackTrace();
						}
						
						// The count is written on every pass, so the field ends at the final
						// total. For example, with a installed and b not, a,,b ends with 1.
						response.redeem_offer_cnt= counter;
						
					}
						
						
						
							
						
				}
					
				
				
			
					
					break;
					
			case GET_DAILY_BONUS_IS_PARTICIPATED:
				
				response.status = data.getInt("status");
				
				if(response.status==200)
				{
					
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					
					JSONObject value1 = data.getJSONObject("value1");
					// The participation state is the string under value1's own status key,
					// separate from the top-level integer status.
					response.daily_bonus_is_participated= value1.getString("status");
					
				}
				
				break;
				
			case SEND_NETWORK_CHANGES:
				
				response.status = data.getInt("status");
				
				if(response.status== 200)
				{
					// Only the token and verify flag are taken from a successful reply.
					response.verifystatus = data.getBoolean("value8");
					response.authtoken =data.getString("value9");
					
				}
				
				
				break;
				
			case GET_FORGOT_PASSWORD:
				
				response.status = data.getInt("status");
				
				if(response.status==200)
				{
					// On both 200 and 402 the text comes from value1, and no token or verify flag
					// is read.
					response.message= data.getString("value1");
				}else if(response.status==402)
				{
					response.message= data.getString("value1");
				}
				
				break;
				
			
				
			case GET_DAILY_BONUS_RESULT:
				
				response.status = data.getInt("status");
				if(response.status == 200)
				{
					response.verifystatus = data.getBoolean("value8");
					response.authtoken = data.getString("value9");
					JSONObject value1 = data.getJSONObject("value1");
					
					JSONArray recordArray = value1.getJSONArray("record");
					
					for(int i=0; i < recordArray.length();i++)
					{
						JSONObject recordObj = recordArray.getJSONObject(i);
						DBResultVO dbResultVO = new DBResultVO();
						// Each record's selected key becomes the amount through setAmt, and desc
						// is read after the loop, as in the leaderboard branch.
						dbResultVO.setName(recordObj.getString("name"));
						
						dbResultVO.setCity(recordObj.getString("city"));
						dbResultVO.setAmt(recordObj.getString("selected"));
						dbResultVO.setHighLight(recordObj.getBoolean("highlight"));
						
						response.db_result_list.add(dbResultVO);
						
					}
					
					response.desc = value1.getString("desc");
				}
				break;
				
				case REGISTRATION_VERIFICATION_CODE:
					
					response.status = data.getInt("status");
					if(response.status==200)
					{
						// This uses the message key, like the sign-in branch, instead of value1,
						// and 401 carries a message too.
						response.message =data.getString("message");
					}
					else if(response.status==401)
					{
						response.message =data.getString("message");
					}
				break;
				
			case SEND_LOGIN_MOBILE_EXISTING:
				response.status = data.getInt("status");
				
				if(response.status==200)
				{
					// The text is in value1 on both 200 and 401. On 200 the token comes from
					// value9, unlike SEND_LOGIN_MOBILE, which takes it from value2.
					response.message =data.getString("value1");
					response.authtoken =data.getString("value9");
					response.verifystatus = data.getBoolean("value8");
				}else if(response.status==401)
				{
					response.message = data.getString("value1");
				}
				
				
				break;
			
			
			default:
				// An unknown id parses nothing and logs the whole body at error level; since the
				// parse at the top already succeeded, only valid JSON reaches this point.
				Log.e(TAG, "JSONParser default case: "+ body);
				break;
		}
		
}
}
