/*
 * Starts asynchronous server calls for the UI and hands each result back through an Android
 * Handler. Every public request method creates a new thread and starts it at once. In the bodies
 * shown here, that thread fills a fresh Request with the call's arguments and passes it, with a
 * code from HttpSender.Request_Code, to HttpSender.handleRequestData. It then posts the returned
 * Response to the caller's Handler in a Message whose what field is that same code. Many methods
 * instead delegate to dedicated thread or task classes that receive this Controller and the
 * handler, while releaseController clears the state kept between calls.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.zenvovik.android.ui.MainApplication;

import java.util.List;

public class Controller {

	// Each request thread builds its own Request and HttpSender, so calls on one Controller never share them.
	HttpSender mJaxtrPost;

	/**
	 * Like mJaxtrPost and mJaxtrResponse, this is created in the constructor and set to null by
	 * releaseController; none of the inline thread bodies in this class read any of the three.
	 */
	Request mJaxtrRequest;

	Response mJaxtrResponse;
	/**
	 * Refers only to the thread started most recently: every request method overwrites it, so
	 * threads started earlier keep running without a reference here, and releaseController can
	 * interrupt only the last one.
	 */
	private Thread requestThread;

	/**
	 * Eagerly creates the three helper objects, so a new Controller holds non-null helpers until
	 * releaseController clears them.
	 */
	public Controller() {
		mJaxtrPost = new HttpSender();
		mJaxtrRequest = new Request();
		mJaxtrResponse = new Response();
	}

	/**
	 * page is copied into the Request inside run, so the value used is the one passed at call
	 * time. The method returns as soon as the thread starts, and the reply arrives later as a
	 * Message with what set to GET_FYBER_OFFERS.
	 */
	public void getFyberOffers(final Handler handler, final int page) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.getFyberOffers(page);
				// The same code is passed to handleRequestData and written to msg.what, so the two
				// must stay in step if either is changed; the call itself runs on the worker
				// thread, so the caller does not wait for it.
				Response response = new HttpSender().handleRequestData(GET_FYBER_OFFERS, request);

				// The receiving Handler can tell replies apart only by msg.what, since every reply
				// carries its Response object in obj exactly as handleRequestData returned it.
				Message msg = new Message();
				msg.what = GET_FYBER_OFFERS;
				msg.obj = response;
				// sendMessage queues the Message on the Handler's own thread, so the Response is
				// processed there rather than on this worker thread.
				handler.sendMessage(msg);

			}

		};
		requestThread.start();
	}
	/**
	 * The parameters are not declared final but are never reassigned, which lets the anonymous
	 * thread read them; assigning to any of them in this method would stop it compiling.
	 */
	public void sendLoginEmail(Handler handler, String email, String password,int signwith) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.sendLoginEmail(email, password,signwith);
				Response response = new HttpSender().handleRequestData(SEND_SIGNIN_EMAILLINK, request);

				Message msg = new Message();
				msg.what = SEND_SIGNIN_EMAILLINK;
				msg.obj = response;
				handler.sendMessage(msg);

			}

		};
		requestThread.start();
	}

	/**
	 * The work is delegated to a dedicated thread class that is given this Controller and the
	 * handler; only starting the thread and updating requestThread happen here.
	 */
	public void sendSocialogin(Handler handler, String name, String email, String password, int gender, int signWith) {

		requestThread = new SendSocialLoginThread(this, name, email, password, gender, signWith, handler);
		requestThread.start();
	}
	public void sendMobileLogin(Handler handler, String phone, String code,String name,int country_code,int signwith) {

		requestThread = new SendMobileLoginThread(this, phone, code, name, country_code, signwith, handler);
		requestThread.start();
	}

public void sendMobileLoginExisting(Handler handler, String code, String userId) {

		requestThread = new SendMobileLoginExistingThread(this, code, userId, handler);
		requestThread.start();
	}
	public void sendSignupEmail(Handler handler, String email, int signWith,String name, String password) {

		requestThread = new SendSignupEmailThread(this, email, signWith, name, password, handler);
		requestThread.start();

	}
	public void getBalance(Handler handler) {
		requestThread = new GetBalanceThread(this, handler);
		requestThread.start();
	}

	public void resendVerificationEmail(Handler handler) {
		requestThread = new ResendVerificationEmailThread(this, handler);
		requestThread.start();
	}
	/**
	 * The amount travels as a String and the operator as an int; both are passed to the thread
	 * class unchanged, with no parsing or checks here.
	 */
	public void getRecharge(Handler handler, int operator, String mobile, String amount) {

		requestThread = new GetRechargeThread(this, operator, mobile, amount, handler);
		requestThread.start();

	}

	/**
	 * Takes no arguments, so the Request is filled only by getPrepaidOperator; replies arrive with
	 * what set to GET_PREPAID, while the postpaid variant below uses GET_POSTPAID, so one Handler
	 * can serve both.
	 */
	public void getPrepaidOperator(final Handler handler) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.getPrepaidOperator();
				Response response = new HttpSender().handleRequestData(GET_PREPAID, request);

				Message msg = new Message();
				msg.what = GET_PREPAID;
				msg.obj = response;
				handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}
	public void getPostpaidOperator(final Handler handler) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.getPostpaidOperator();
				Response response = new HttpSender().handleRequestData(GET_POSTPAID, request);

				Message msg = new Message();
				msg.what = GET_POSTPAID;
				msg.obj = response;
				handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}
	public void getVaviaOffers(final Handler handler, final int page) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.getVaviaOffers(page);
				Response response = new HttpSender().handleRequestData(GET_VAVIA_OFFERS, request);

				Message msg = new Message();
				msg.what = GET_VAVIA_OFFERS;
				msg.obj = response;
				handler.sendMessage(msg);

			}

		};
		requestThread.start();
	}
	/**
	 * The installed-package list is gathered by getPackages inside run, so the package scan
	 * happens on the worker thread rather than the caller's, and it reflects the device state when
	 * the thread runs, not when this method was called.
	 */
	public void getFirstPageOffer(final Handler handler) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.getFirstPageOffer(getPackages());
				Response response = new HttpSender().handleRequestData(GET_FIRST_PAGE_OFFER, request);

				Message msg = new Message();
				msg.what = GET_FIRST_PAGE_OFFER;
				msg.obj = response;
				handler.sendMessage(msg);

			}

		};
		requestThread.start();
	}
	
	public void getForgotPassword(final Handler handler, final String email) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.getForgotPassword(email);
				Response response = new HttpSender().handleRequestData(GET_FORGOT_PASSWORD, request);

				Message msg = new Message();
				msg.what = GET_FORGOT_PASSWORD;
				msg.obj = response;
				handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}

	public void getRedeemOffers(final Handler handler) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.getRedeemOffers();
				Response response = new HttpSender().handleRequestData(GET_REDDEM_OFFERS, request);

				Message msg = new Message();
				msg.what = GET_REDDEM_OFFERS;
				msg.obj = response;
				handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}

	/**
	 * offer_id and payout are both Strings and go into the Request unchanged; the reply is tagged
	 * REDDEM_OFFER, the same constant handed to handleRequestData.
	 */
	public void redeemOffer(final Handler handler, final String offer_id, final String payout) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.redeemOffer(offer_id, payout);
				Response response = new HttpSender().handleRequestData(REDDEM_OFFER, request);

				Message msg = new Message();
				msg.what = REDDEM_OFFER;
				msg.obj = response;
				handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}
	/**
	 * Takes both a page and an offer_id, both forwarded to the Request, and replies with
	 * GET_VAVIA_CLICK_OFFERS, distinct from the GET_VAVIA_OFFERS used by getVaviaOffers.
	 */
	public void getVaviaClickOffers(final Handler handler, final int page, final String offer_id) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.getVaviaClickOffers(page, offer_id);
				Response response = new HttpSender().handleRequestData(GET_VAVIA_CLICK_OFFERS, request);

				Message msg = new Message();
				msg.what = GET_VAVIA_CLICK_OFFERS;
				msg.obj = response;
				handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}
	/**
	 * dob is a long and is passed through as given; all eight profile values go to
	 * Request.updateProfile in this exact order, so reordering the parameters must be mirrored in
	 * that call.
	 */
	public void updateProfile(final Handler handler, final String username, final String mobile,
			final int gender, final long dob, final int occupation,final int income, final String hobbies,final String city) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.updateProfile(username,mobile,gender,dob,occupation,income,hobbies,city);
				Response response = new HttpSender().handleRequestData(UPDATE_PROFILE, request);

				Message msg = new Message();
				msg.what = UPDATE_PROFILE;
				msg.obj = response;
				handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}
	public void getHistory(final Handler handler, final int page) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.getHistory(page);
				Response response = new HttpSender().handleRequestData(GET_HISTORY, request);

				Message msg = new Message();
				msg.what = GET_HISTORY;
				msg.obj = response;
				handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}
	public void getHistoryPoints(final Handler handler, final int page) {

		requestThread = new Thread() {

			public void run() {
				Request request = new Request();
				request.getHistoryPoints(page);
				Response response = new HttpSender().handleRequestData(GET_HISTORY_POINTS, request);

				Message msg = new Message();
				msg.what = GET_HISTORY_POINTS;
				msg.obj = response;
				handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}
	/**
	 * data is sent as one String exactly as the caller built it; unlike getFirstPageOffer, this
	 * method does not call getPackages itself.
	 */
	public void  sendInstalledPackages(final Handler handler, final String data) {
		requestThread = new Thread() {

			public void run() {

					Request request = new Request();

					request.sendInstalledPackages(data);
					Response response = new HttpSender().handleRequestData(SEND_INSTALLED_PACKAGES, request);
					Message msg = new Message();
					msg.what = SEND_INSTALLED_PACKAGES;
					msg.obj = response;
					handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}
	public void  sendUnInstalledPackages(final Handler handler, final String data) {
		requestThread = new Thread() {

			public void run() {

					Request request = new Request();

					request.sendUnInstalledPackages(data);
					Response response = new HttpSender().handleRequestData(SEND_UNINSTALLED_PACKAGES, request);
					Message msg = new Message();
					msg.what = SEND_UNINSTALLED_PACKAGES;
					msg.obj = response;
					handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}
	public void  updateAppVersion(final Handler handler, final String app_version, final String objectId) {
		requestThread = new Thread() {

			public void run() {

					Request request = new Request();

					request.updateAppVersion(app_version,objectId);
					Response response = new HttpSender().handleRequestData(SEND_APP_VERSION, request);
					Message msg = new Message();
					msg.what = SEND_APP_VERSION;
					msg.obj = response;
					handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}
	public void  updatePushSettings(final Handler handler, final int settings, final int value) {
		requestThread = new Thread() {

			public void run() {

					Request request = new Request();

					request.updatePushSettings(settings,value);
					Response response = new HttpSender().handleRequestData(UPDATE_PUSH_SETTINGS, request);
					Message msg = new Message();
					msg.what = UPDATE_PUSH_SETTINGS;
					msg.obj = response;
					handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}
	/**
	 * Despite the similar name, this does not use getPackages: it sends a Request with no
	 * arguments and replies with GET_INSTALLED_PACKAGES.
	 */
	public void  getInstalledPackages(final Handler handler) {
		requestThread = new Thread() {

			public void run() {

					Request request = new Request();

					request.getInstalledPackages();
					Response response = new HttpSender().handleRequestData(GET_INSTALLED_PACKAGES, request);
					Message msg = new Message();
					msg.what = GET_INSTALLED_PACKAGES;
					msg.obj = response;
					handler.sendMessage(msg);

			}

		};
		requestThread.start();

	}
	public void getOpFromNum(Handler handler, String mobile, int prePost, int planType) {

		requestThread = new GetOpFromNumThread(this, mobile, prePost, planType, handler);
		requestThread.start();

	}
	/**
	 * section and page are both forwarded to the thread class unchanged; this method adds no
	 * paging logic of its own.
	 */
	public void getDownloadHistory(Handler handler, int section, int page) {

		requestThread = new GetDownloadHistoryThread(this, section, page, handler);
		requestThread.start();

	}

	public void getInviteLink(Handler handler) {

		requestThread = new GetInviteLinkThread(this, handler);
		requestThread.start();

	}
	public void getInviteLabelLink(Handler handler) {

		requestThread = new GetInviteLabelLinkThread(this, handler);
		requestThread.start();
	}
	public void getContestData(Handler handler, int contestType) {

		requestThread = new GetContestDataThread(this, contestType, handler);
		requestThread.start();
	}
	public void getFutureContest(Handler handler, int page, int contestType) {

		requestThread = new GetFutureContestThread(this, page, contestType, handler);
		requestThread.start();
	}
	public void getPrevContest(Handler handler, int page, int contestType) {

		requestThread = new GetPrevContestThread(this, page, contestType, handler);
		requestThread.start();
	}
	public void getCurrentContestData(Handler handler, String contestId, int contestType) {

		requestThread = new GetCurrentContestDataThread(this, contestId, contestType, handler);
		requestThread.start();
	}
	public void getDailyBonus(Handler handler) {

		requestThread = new GetDailyBonusThread(this, handler);
		requestThread.start();
	}
	public void getDailyBonusResult(Handler handler,int bonusId) {

		requestThread = new GetDailyBonusResultThread(this, bonusId, handler);
		requestThread.start();
	}
	public void takePartInDailyBonus(Handler handler) {

		requestThread = new TakePartInDailyBonusThread(this, handler);
		requestThread.start();
	}
	public void endPartInDailyBonus(Handler handler) {

		requestThread = new EndPartInDailyBonusThread(this, handler);
		requestThread.start();
	}
	/**
	 * Unlike most methods here, this wraps a Runnable task in a plain Thread; requestThread still
	 * refers to that wrapping Thread, so releaseController's interrupt reaches it the same way.
	 */
	public void slotMachinestart(Handler handler) {

		requestThread = new Thread(new SlotMachineStartTask(this, handler));
				requestThread.start();
	}
	public void slotMachineEnds(Handler handler) {

		requestThread = new Thread(new SlotMachineEndTask(this, handler));
		requestThread.start();
	}
	public void sendParseStatus(Handler handler, String objectId) {
		
		   requestThread = new SendParseStatusThread(this, objectId, handler);
			requestThread.start();
	}
	/**
	 * Takes no Handler, so nothing here gives the caller a reply; the event code and four strings
	 * are handed to the thread class as given.
	 */
	public void sendEvents(int evtCode, String provider, String offerId, String offerName, String packageName) {
		
		   requestThread = new SendEventThread(this, evtCode, provider, offerId, offerName, packageName);
			requestThread.start();
	}
	public void sendMATVaviaEvents(final String event) {
		requestThread = new SendMatEventThread(this, event);
		requestThread.start();

	}
	/**
	 * Clears the three helpers and interrupts the last started thread. It does not wait for that
	 * thread to stop, and threads already running keep the Handler they were given.
	 */
	public void releaseController() {
		try {

			mJaxtrRequest = null;
			mJaxtrPost = null;
			mJaxtrResponse = null;
			// The null check covers a Controller on which no request was ever started, or one
			// already released, where a second call finds null and skips the interrupt.
			if (requestThread != null)
				requestThread.interrupt();
			requestThread = null;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void getGameCount(Handler handler) {
		requestThread = new GetGameCountThread(this, handler);
		requestThread.start();

	}
	public void getGameStatus(Handler handler) {
		requestThread = new GetGameStatusThread(this, handler);
		requestThread.start();

	}
	public void submitBidAmount(Handler handler, int cardA, int cardB, int cardC) {
		requestThread = new SubmitBidAmountThread(this, cardA, cardB, cardC, handler);
		requestThread.start();

	}
    public void getSlotMachineInfo(final Handler handler) {

        requestThread = new GetSlotMachineInfoThread(this, handler);
        requestThread.start();
    }

	public void retriveProfile(final Handler handler) {

		requestThread = new RetrieveProfileThread(this, handler);
		requestThread.start();


	}
	public void requestProfileVerificationCode(final Handler handler,final String phoneNumber) {

		requestThread = new RequestProfileVerificationCodeThread(this, phoneNumber, handler);
		requestThread.start();


	}
	public void requestRegVerificationCode(final Handler handler,final String phoneNumber) {

		requestThread = new RequestRegVerificationCodeThread(this, phoneNumber, handler);
		requestThread.start();


	}
	public void verifyCode(final Handler handler,final String verificationCode) {

		requestThread = new VerifyCodeThread(this, verificationCode, handler);
		requestThread.start();


	}
	
	/*************************TICTACTOE CONTROLLER IMPLEMENTATION*****************************/
    public void gettictacschedule(final Handler handler) {

        requestThread = new GetTicTacToeScheduleThread(this, handler);
        requestThread.start();
    }
    
    public void playtictoe(final Handler handler) {

        requestThread = new PlayTicTacToeThread(this, handler);
        requestThread.start();
    }   
    
    public void sendresults(final Handler handler,int result) {

        requestThread = new SendTicTacToeResultsThread(this, result, handler);
        requestThread.start();
    }   
    
    /**
     * pages is passed straight through; the daily, weekly and monthly leader methods differ only
     * in which thread class they start.
     */
    public void getDaillyLeaders(final Handler handler,int pages) {

        requestThread = new GetDailyLeadersThread(this, pages, handler);
        requestThread.start();
    }
    
    public void getWeeklyLeaders(final Handler handler,int pages) {

        requestThread = new GetWeeklyLeadersThread(this, pages, handler);
        requestThread.start();
    }
    
    public void getMonthlyLeaders(final Handler handler,int pages) {

        requestThread = new GetMonthlyLeadersThread(this, pages, handler);
        requestThread.start();
    }

	/**********************Method to get the number of Redeem Offers********************************/
	public void getRedeemOffercnt(final Handler handler) {

		requestThread = new GetRedeemOfferCountThread(this, handler);
		requestThread.start();
	}
	/**************Method to get whether dailybonus completed or not*********************/

	public void getDailybonusIsparticipeted(final Handler handler) {

		requestThread = new GetDailyBonusIsParticipatedThread(this, handler);
		requestThread.start();
	}
	
	/********************************Method to Send Network Connectivity Info to Server****************/

	public void sendNetworkConnectivityChange(final Handler handler,final int status) {

		requestThread = new SendNetworkChangeThread(this, status, handler);
		requestThread.start();
	}

	// Comma-separated names of installed packages, leaving out system and vendor packages.
	final String getPackages() {
		 // MainApplication.applicationContext is a static field read on whatever thread calls
		 // this; if it is still null, this line throws a NullPointerException, so the context must
		 // be set before getFirstPageOffer's thread runs.
		 final PackageManager pm = MainApplication.applicationContext.getPackageManager();
	     // GET_UNINSTALLED_PACKAGES also asks for packages that were removed but whose data was
	     // kept, so such packages can appear in the result.
	     final List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
	     StringBuilder pkgsBuilderList=new StringBuilder();
	     for(PackageInfo pkgInfo : packs) {
	            String packageName=pkgInfo.packageName;
	            // A package is kept only if its name is not exactly android and starts with none
	            // of the listed prefixes; startsWith compares raw text, so each prefix also drops
	            // any name that merely begins with the same characters, even without a following
	            // dot.
	            if((!packageName.startsWith("com.google"))&&(!packageName.equals("android"))&&(!packageName.startsWith("com.android"))&&(!packageName.startsWith("com.sony"))&&(!packageName.startsWith("com.motorola"))&&(!packageName.startsWith("com.samsung"))&&(!packageName.startsWith("com.micromax"))&&(!packageName.startsWith("com.lava"))&&(!packageName.startsWith("com.gionee"))){
	            	// The comma goes before every name except the first, so the result has no
	            	// leading or trailing separator.
	            	if (pkgsBuilderList.length() == 0) {
	            		pkgsBuilderList.append(packageName);
	                } else {
	                	pkgsBuilderList.append(",").append(packageName);
	                }
	            }
	            	
	        }
	     
	
		
	     // For installed names org.one, com.android.phone and org.two the result is
	     // org.one,org.two; if no name passes the filter, an empty string is returned.
	     return pkgsBuilderList.toString();
	        	
	}



}
