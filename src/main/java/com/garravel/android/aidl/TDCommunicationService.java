/*
 * Bound service that the agent app calls back into. When the agent registers, its package name is
 * checked against an installed package carrying a fixed signing certificate, and a licence key or
 * mail configuration is then pushed back to it. Outgoing calls go through static helpers that
 * unbind any earlier connection, bind to the agent's service with a fresh
 * MDMAgentServiceConnection and run one command once bound. The static fields are shared between
 * those helpers and the binder callbacks, so sendCommand does nothing until a registration has
 * stored reg.
 */
package com.garravel.android.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.fennolix.MDMTDClient.MDMUtils;

import java.util.List;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.RefreshFromCacheEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.global.ExchangeQueue;
import no.talrimex.mobilkontroll.samsung.global.ExchangeSettings;

public class TDCommunicationService extends Service implements Constants{
	  private static final String CLASS_TAG = "TDCommunicationService: ";

	/**
	 * Compared against each signature's toCharsString form, so it must stay in that hex-character
	 * encoding.
	 */
	protected static final String SIGNATURE_FENNOLIX_TOUCHDOWN =
	        "30820261308201caa0030201020204491b2bc8300d06092a864886f70d01010505003075310b3009060355040613025553310b3009060355040813025741311230100603550407130953616d6d616d69736831173015060355040a130e4e6974726f4465736b20496e632e31123010060355040b13094e6974726f4465736b311830160603550403130f476f757468616d2053756b756d6172301e170d3038313131323139313732385a170d3336303333303139313732385a3075310b3009060355040613025553310b3009060355040813025741311230100603550407130953616d6d616d69736831173015060355040a130e4e6974726f4465736b20496e632e31123010060355040b13094e6974726f4465736b311830160603550403130f476f757468616d2053756b756d617230819f300d06092a864886f70d010101050003818d00308189028181008535551585ada20a71a43666317eb36e1839e5ad6887a386c19f59463f93608a691e556f9e1574283bf64b2ad192b171b012454130bc38b4df89caab76acf0eb76aaf15d92e119a20595674c8230279b2bfa6d658c78100d2c7302317d55017338d1da96febd2bd7241dfedd8c5c5e2c67fadebdf834b644d77567f8b0a4f5830203010001300d06092a864886f70d01010505000381810035a3c093d701f66604b662efb71e2266e7865c92b2528440b84de23dd3caa31332c78162781c9bb8afef2c0331725adb6fc6c5ea401adfaa16f84c3758a19620183eb6fd77c769e73ee6dc186f85a48751a6558666e80e79aaf2de9201feda52d1f08270984124e82a53d81e614c65ac01a767b47774f41b6b633556b3783b73";
	/**
	 * Set only by a successful doRegister; sendCommand skips sending while it is null.
	 */
	static RegisterRequest reg = null;
	/**
	 * Last command passed to sendCommand, kept so requestConfig can resend it.
	 */
	public static String cachedXML = null;

	/**
	 * At most one agent connection is kept; each send helper unbinds it before replacing it.
	 */
	static MDMAgentServiceConnection mConnection= null;
	private static String mLicenceKey = null;
	private static ExchangeSettings mExchangeSetting = null;

    @Inject 
    Config mConfig;
    @Inject MainThreadBus mBus;

	/**
	 * Injection on every bind fills mConfig and mBus before any binder method that uses them can
	 * be called.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		((FMDMApplication) FMDMApplication.getAppContext()).inject(this);

		return mBinder;
	}

	  private final IMDMClientService.Stub mBinder = new IMDMClientService.Stub() {

		    /**
		     * registers the agent and pushes the licence key or Exchange configuration to it
		     *
		     */
		    public ServiceResponse doRegister(RegisterRequest request)
		      throws RemoteException
		    {
		    	
		    	ServiceResponse resp = null;
		    	// Registration is accepted only when the reported package equals the installed
		    	// package found by signature; otherwise the caller gets code 1 and no state
		    	// changes.
		    	if ( validatePackageName(getApplicationContext(), request.agentPackageName) )
		    	{
			    	resp = new ServiceResponse(0,"Registration done");
			    	reg = request;
			    	// A request with isResponse 0 is marked 1 and given a client name, which
			    	// becomes the bind intent's action, before being sent back to the agent as a
			    	// registration.
			    	if(reg.isResponse == 0) {
			    	    reg.isResponse = 1;
			    	    reg.clientName = "TELENOR";
			    	    sendRegistrationCommand(getApplicationContext(),reg,mExchangeSetting);
			    	}

		    	    // A stored licence key takes priority; the ExchangeSettings configuration is
		    	    // sent only when no key is set.
		    	    if (!TextUtils.isEmpty(mLicenceKey)) {
		    	        String configxml = MDMUtils.getLicenceKeyXML(mLicenceKey);
		    	        sendCommand(getApplicationContext(), configxml);
		    	    } else if (mExchangeSetting != null)
		    	    {
		    	    	String configxml = MDMUtils.getConfigXML(getApplicationContext(),
		    	    			mExchangeSetting.mUsername, mExchangeSetting.mPassword, mExchangeSetting.mEmailAddress,
		    	    			mExchangeSetting.mServer, mExchangeSetting.mLicenceKey, true);
		    	    	sendCommand(getApplicationContext(), configxml);

		    	    }
		    	}
		    	else
		    		resp = new ServiceResponse(1,"Signature check failed");
		    	return resp;
		    }

			@Override
			public ServiceResponse doCommand(String cmd) throws RemoteException {
				return null;
			}

			/**
			 * Resends the cached configuration to the agent after a short delay.
			 */
			@Override
			public ServiceResponse requestConfig() throws RemoteException {
		    	ServiceResponse resp = null;
				resp = new ServiceResponse(0,"Request Configuration request");
				final Thread thrd = new Thread() {

					@Override
					public void run() {
						try {
							// The one-second wait runs after the reply has been returned; an
							// interrupt just ends it early.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						// Resends whatever was last passed to sendCommand, which again only goes
						// out once reg is set.
						sendCommand(getApplicationContext(),cachedXML);
					}
					
				};
				thrd.start();
				return resp;
			}


			@Override
			public ServiceResponse configComplete(String ConfigCorrelationID)
					throws RemoteException {
		    	ServiceResponse resp = null;
				resp = new ServiceResponse(0,"Configuration complete request");
				
				// The local copy only guards against null; the comparisons below read the static
				// field directly.
				ExchangeSettings mMail = mExchangeSetting;
				
				try {
    				if( mMail != null ) {
    					// The setup queue is rebuilt from its JSON in Config and written back only
    					// at the end, so any change is lost if an exception is thrown first.
    					ExchangeQueue mList = new ExchangeQueue(mConfig.getStringValue( "setupExchange" ));
    					ExchangeSettings exchange = mList.getFirstSetupExchange();
    					// If the first queued entry is not the configured account, the list is
    					// searched by email address and only the first match is moved; with no
    					// match nothing moves.
    					if ( !exchange.mEmailAddress.equals(mExchangeSetting.mEmailAddress) )
    					{
	    					for (ExchangeSettings _Mail : mList.setupList) { 
	    						if ( _Mail.mEmailAddress.equals(mExchangeSetting.mEmailAddress) )
	    						{
	    							_Mail.retries = 0;
	    							_Mail.statusCode = 0;
			    	    			mConfig.setValue("key_startupIntent",Config.DEFAULT_STRING_VALUE);
			    					mList.moveExchangeFromSetupToProvision(_Mail);
			    					break;
	    						}
	    					}
    					}
    					else
    					{
    							// The counters are reset before the move so the entry reaches the
    							// provisioning list with zero retries and status.
    							exchange.retries = 0;
    							exchange.statusCode = 0;
		    					mList.moveExchangeFromSetupToProvision(exchange);
    					}
    					// The startup intent is cleared once no setup entries remain, and the bus
    					// event tells listeners to reload from cache.
    					if ( mList.getSetupCount() == 0 )
    						mConfig.setValue("key_startupIntent",Config.DEFAULT_STRING_VALUE);
    					mBus.post(new RefreshFromCacheEvent());
    					mConfig.setValue( "setupExchange", mList.allToJSON() );
    				}
				} catch (Exception ex) {
				}
				
				// The reply always carries code 0, whatever happened to the queue.
				return resp;
			}

		  };        

		    /**
		     * Binds to the agent and sends it a registration request.
		     */
		    public static void sendRegistrationCommand( Context ctx, RegisterRequest req, ExchangeSettings es )
		    {
				// Unbinding a connection that is no longer registered throws; that is ignored so
				// the new bind still goes ahead.
				if (mConnection != null)
				{
					try {
					ctx.unbindService(mConnection);
					} catch (Exception ex)
					{
					}
				}
				// This overload stores the ExchangeSettings and the other stores only the licence
				// key, so both can end up set, and doRegister then prefers the key.
				mExchangeSetting = es;
		    	CommandRegister regcmd = new CommandRegister(req);
				mConnection = new MDMAgentServiceConnection(regcmd);
		        // clientName becomes the intent action and the explicit package and class pick the
		        // agent service; BIND_AUTO_CREATE starts it if needed, and the command runs in
		        // onServiceConnected.
		        Intent intent = new Intent(req.clientName);
		        intent.setClassName(req.agentPackageName, req.agentServiceClassName);
		        ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		     }
				    

		    /**
		     * Binds to the agent and sends it a registration request.
		     */
		    public static void sendRegistrationCommand( Context ctx, RegisterRequest req, String licenceKey )
		    {
				if (mConnection != null)
				{
					try {
					ctx.unbindService(mConnection);
					} catch (Exception ex)
					{
					}
				}
		        mLicenceKey = licenceKey;

		    	CommandRegister regcmd = new CommandRegister(req);
				mConnection = new MDMAgentServiceConnection(regcmd);
		        Intent intent = new Intent(req.clientName);
		        intent.setClassName(req.agentPackageName, req.agentServiceClassName);
		        ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		     }
				    

		    /**
		     * Binds to the registered agent and sends the command once connected.
		     */
		    public static void sendCommand( Context ctx, String cmd )
		    {
		    	// The command is cached before the reg check, so requestConfig can resend it even
		    	// if nothing was registered when it was first given.
		    	cachedXML = cmd;
		    	if( reg != null )
		    	{
					if (mConnection != null)
					{
						try {
							ctx.unbindService(mConnection);
						} catch (Exception ex)
						{
						}
					}
			    	// Each send builds a connection holding just this command; the earlier
			    	// connection is unbound, so its command is dropped if that bind had not
			    	// completed.
			    	CommandBase cmdobj = new CommandBase(cmd);
					mConnection = new MDMAgentServiceConnection(cmdobj);
		      	        Intent intent = new Intent(reg.clientName);
		      	        intent.setClassName(reg.agentPackageName, reg.agentServiceClassName);
				        ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		     	}
		    }
				    
		  /**
		   * checks that the agent package is the installed TouchDown package with the expected signature
		   * @param agentPackageName: package name reported by the agent
		   */
		  protected boolean validatePackageName(Context ctx, String agentPackageName){
				try {
					// Any exception, such as from a null agentPackageName, yields false, and a
					// null installed name fails the equals check.
					String tdpackage = getTDPackageName(this);
					return agentPackageName.equals( tdpackage );
				} catch (Exception e) {
				}				    	
				return false;
		      
		  }

		    public static List<PackageInfo> getPackages(Context ctx)
		    {
		    	List<PackageInfo> mPackageList = null;
		    	try{
		    		// A failure here leaves the list null, which getTDPackageName treats as no
		    		// match.
		    		mPackageList = ctx.getPackageManager().getInstalledPackages(64);
		    	}catch(Exception ex)
		    	{
		    	}
		    	return mPackageList;
		    }

		    public static String getTDPackageName(Context context)
		    {
		    	try{
		    		List<PackageInfo> mPackageList = getPackages(context);
		    		if(mPackageList != null){
			    		// Matches the package name's prefix and suffix without regard to case,
			    		// then returns the first such package with a signature equal to the stored
			    		// string; null means none was found.
			    		for (PackageInfo p : mPackageList)
			    			   if ( p.packageName.toLowerCase().startsWith("com.fennolix.") 
			    					   && p.packageName.toLowerCase().endsWith(".nitroid"))
			    					   for (android.content.pm.Signature signature : p.signatures)
			    						   if (signature.toCharsString().equals(SIGNATURE_FENNOLIX_TOUCHDOWN))
			    							   return p.packageName;
		    		}
		    	}catch(Exception ex)
		    	{
		    	}
		    	return null;
		    }
}
