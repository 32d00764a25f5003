/*
 * An Android activity that works out a tip, the total and each person's share from a bill amount,
 * a tip percent and a head count, and lets the user share a message through Facebook. onCreate
 * restores or initialises the rating and rounding state, reads default values from string
 * resources, builds the numpad and "lucky" dialogs, binds the fields and listeners, and adds an ad
 * banner. Edits cascade from onBillAmountChange to onPercentChange to onPeopleChange, and each
 * step reads its inputs back from the text fields that the previous step wrote. A percent can come
 * from the +/- buttons, from the HelpMe activity through onActivityResult, or from a weighted
 * random draw in the lucky dialog. percentVia records which of these set it, and the share message
 * is chosen from that.
 */
package com.brivatia.android.utipcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.android.utipcalculator.utils.Utils;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class UltimateTipCalculator extends Activity implements Facebook.DialogListener {
	
	/**
	 * Values for percentVia: the +/- buttons set DEFAULT, a HelpMe result sets VIA_HELP, and
	 * confirming a lucky pick sets VIA_LUCKY. onShareClick chooses its message text from this
	 * value.
	 */
	private static final int PERCENT_DEFAULT 	= 0;
	private static final int PERCENT_VIA_HELP 	= 1;
	private static final int PERCENT_VIA_LUCKY 	= 2;
	
	/**
	 * Facebook application id
	 */
	private String appId;
	private Facebook facebookClient;
	private String facebookShareStr;
	/**
	 * Handlers
	 */
	private CheckBox cbMainRound;
	/**
	 * These are static, so they are rebound on every onCreate by loadFields. The getters below
	 * fall back to the parsed defaults while a field is still null.
	 */
	private static EditText etMainBillAmount;
	private static EditText etMainTipAmount;
	private static EditText etMainTipPercent;
	private static EditText etMainEachPerson;
	private static EditText etMainTotal;
	private static EditText etMainPeople;
	/**
	 * Default values
	 */
	private static double defaultBillAmount;
	private static String defaultPercent;
	private static int defaultPercentInt;
	private static int defaultPeople;
	private static double defaultEachPerson;
	private static double defaultTipAmount;
	private static double defaultTotal;
	/**
	 * Numpad variables
	 */
	private boolean isNumpadVisible;
	private AlertDialog numpadDialog;
	private TextView tvNumAmount;
	/**
	 * The digits typed on the numpad, counted in cents. "0" means nothing has been typed yet. For
	 * example "1234" is displayed as 12.34.
	 */
	private String currNumpadAmount;
	/**
	 * Lucky variables
	 */	
	private boolean isLuckyVisible;
	private boolean isLuckyCover1Visible;
	private boolean isLuckyCover2Visible;
	private boolean isLuckyCover3Visible;
	private Dialog luckyDialog;
	private static LinearLayout btnLuckyCover1;
	private static LinearLayout btnLuckyCover2;
	private static LinearLayout btnLuckyCover3;
	private static LinearLayout btnLuckyOpenCover1;
	private static LinearLayout btnLuckyOpenCover2;
	private static LinearLayout btnLuckyOpenCover3;
	private static TextView tvLuckyPercent1;
	private static TextView tvLuckyPercent2;
	private static TextView tvLuckyPercent3;
	/**
	 * A 100-slot weighting table built by createLuckyPercent. A random index into it gives a
	 * percent.
	 */
	private static int percents[];
	/**
	 * The text of the cover that was opened last, for example "20 %". hidePercent reads it and
	 * clears it, so it is used at most once.
	 */
	private String luckyPercent;
	private LinearLayout llAdMob;
	/**
	 * Rounding and using of specified percent
	 */
	private boolean haveToRound;
	private int percentVia;
	/**
	 * Rates
	 */
	private int foodStars;
	private int serviceStars;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    	
    	// Visibility
    	isNumpadVisible 		= false;
    	isLuckyVisible 			= false;
    	isLuckyCover1Visible 	= false;
    	isLuckyCover2Visible 	= false;
    	isLuckyCover3Visible 	= false;
    	
    	// This is the object that the previous instance returned from
    	// onRetainNonConfigurationInstance during a rotation. It is null on a fresh start, which
    	// then falls through to the default state.
    	Object data = getLastNonConfigurationInstance();
    	// Recovery state after rotation
    	if (data != null) {
    		SaveStateClass s = (SaveStateClass) data;
    		percentVia 			= s.mPercentVia;
    		foodStars 			= s.mFoodStars;
    		serviceStars 		= s.mServiceStars;
    		haveToRound			= s.mHaveToRound;
    		currNumpadAmount	= s.mCurrNumpadAmount;
    	} else {
	    	// Rounding and Rates
	    	percentVia 		= PERCENT_DEFAULT;
	    	foodStars 		= 2;
	    	serviceStars 	= 2;
	    	haveToRound 	= false;
	    	// Numpad
	    	currNumpadAmount = "0";
    	} 
    	
    	// The order of these calls matters. loadFields must run before setTypeFace,
    	// defineMainListeners and setAdMob, because those dereference the EditTexts, cbMainRound
    	// and llAdMob that it binds. createNumpad reads the retained object again so it can
    	// restore the numpad display.
    	loadDefaults();
    	createNumpad();
    	createLucky();
    	loadFields();
    	setTypeFace();
    	defineMainListeners();
    	setAdMob();
    }
    
    /**
     * Saves the current data before rotation
     */
    public Object onRetainNonConfigurationInstance() {
    	// A snapshot of the state that is not kept in the view hierarchy. mNumpadAmountField keeps
    	// its "0.00" default if the numpad view was never created.
    	SaveStateClass s = new SaveStateClass();
    	s.mFoodStars 		= foodStars;
    	s.mServiceStars		= serviceStars;
    	s.mPercentVia 		= percentVia;
    	s.mCurrNumpadAmount = currNumpadAmount;
    	s.mHaveToRound		= haveToRound;
    	if (tvNumAmount != null)
    		s.mNumpadAmountField = tvNumAmount.getText().toString();
    	return s;
    }

    /**
     * Closes the dialogs with the activity, so their windows do not outlive it
     */
    protected void onDestroy() {
    	// Both dialogs are created in onCreate, so they exist here even if they were never shown.
    	numpadDialog.dismiss();
    	luckyDialog.dismiss();
    	super.onDestroy();
    }

    /**
     * This method is called when some another activity finishes
     * @param requestCode - the integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode - the integer result code returned by the child activity through its setResult().
     * @param data - an Intent, which can return result data to the caller (various data can be attached to Intent "extras")
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Get extras (values of percent, foodStars and serviceStars), if HelpMe form was finished
    	if (data != null) {
    		// Any non-null result intent is treated as a HelpMe result. Missing extras default to
    		// a percent of 0 and 2 stars. setPercent(int) ignores 0, so without a percent the
    		// field keeps its value, but percentVia still becomes VIA_HELP.
    		percentVia 			= PERCENT_VIA_HELP;
    		int percent 		= data.getIntExtra("percent", 0);
        	foodStars 			= data.getIntExtra("foodStars", 2);
        	serviceStars 		= data.getIntExtra("serviceStars", 2);
        	setPercent(percent);
    	}
    }
    
    /**
     * A carrier for the retained state across rotation. Its defaults match the fresh-start values
     * set in onCreate.
     */
    private class SaveStateClass {
    	public int mPercentVia 			= PERCENT_DEFAULT;
    	public int mFoodStars 			= 2;
    	public int mServiceStars 		= 2;
    	public boolean mHaveToRound 	= false;
    	public String mCurrNumpadAmount = "0"; 
    	public String mNumpadAmountField = "0.00"; 
    }
    
    /**
     * Loads default values from strings.xml
     */
    private void loadDefaults() {
    	Resources res		= getResources();
    	// The resources must hold plain numbers, because a non-numeric value throws
    	// NumberFormatException during onCreate. The percent text must contain a space: indexOf
    	// returns -1 without one, and substring then throws.
    	defaultBillAmount	= new Double(res.getString(R.string.et_def_bill_amount));
    	defaultPeople		= new Integer(res.getString(R.string.et_def_people));
    	defaultPercent		= res.getString(R.string.et_def_percent);
    	int whiteSpace 		= defaultPercent.indexOf(" ");
    	defaultPercentInt 	= new Integer(defaultPercent.substring(0, whiteSpace));
    	defaultEachPerson 	= new Double(res.getString(R.string.et_def_each_person));
    	defaultTipAmount 	= new Double(res.getString(R.string.et_def_tip_amount));
    	defaultTotal 		= new Double(res.getString(R.string.et_def_total));
    }
    
    private void loadFields() {
    	etMainBillAmount	= (EditText) findViewById(R.id.et_main_bill_amount);
    	etMainTipPercent	= (EditText) findViewById(R.id.et_main_tip_percent);
    	etMainTipAmount		= (EditText) findViewById(R.id.et_main_tip_amount);
    	etMainTotal			= (EditText) findViewById(R.id.et_main_total);
    	etMainEachPerson	= (EditText) findViewById(R.id.et_main_each_person);
    	etMainPeople		= (EditText) findViewById(R.id.et_main_people);
    	cbMainRound			= (CheckBox) findViewById(R.id.cb_main_round);
    	llAdMob				= (LinearLayout) findViewById(R.id.ll_admob);
    	
    	// Read here because share creates its Facebook client from appId.
    	appId				= getResources().getString(R.string.app_id);
    }
    
    /**
     * Defines the various onClick listeners for elements on the main screen
     */
    private void defineMainListeners() {
    	// Input amount
    	etMainBillAmount.setOnClickListener 		(etMainBillAmountOnClik);
    	// Tip percent "-" button
    	LinearLayout btnMainPercentMinus = (LinearLayout) findViewById(R.id.btn_main_percent_minus);
    	// A single listener serves both percent buttons and tells them apart by view id. The
    	// people buttons work the same way.
    	btnMainPercentMinus.setOnClickListener(btnMainPercentOnClick);
    	// Tip percent "+" button
    	LinearLayout btnMainPercentPlus = (LinearLayout) findViewById(R.id.btn_main_percent_plus);
    	btnMainPercentPlus.setOnClickListener(btnMainPercentOnClick);
    	// People "-" button
    	LinearLayout btnMainPeopleMinus = (LinearLayout) findViewById(R.id.btn_main_people_minus);
    	btnMainPeopleMinus.setOnClickListener(btnMainPeopleOnClick);
    	// People "+" button
    	LinearLayout btnMainPeoplePlus = (LinearLayout) findViewById(R.id.btn_main_people_plus);
    	btnMainPeoplePlus.setOnClickListener(btnMainPeopleOnClick);
    	// Round "Each Person" button
    	cbMainRound.setOnClickListener(cbMainRoundOnClick);
    	// Reset "Reset" button
    	LinearLayout btnMainReset = (LinearLayout) findViewById(R.id.btn_main_reset);
    	btnMainReset.setOnClickListener(btnMainResetOnClick);
    	// Share "Share" button
    	LinearLayout btnMainShare = (LinearLayout) findViewById(R.id.btn_main_share);
    	btnMainShare.setOnClickListener(btnMainShareOnClick);
    	// "Help me" button
    	LinearLayout btnHelpMe = (LinearLayout) findViewById(R.id.btn_main_help_me);
    	btnHelpMe.setOnClickListener(btnMainHelpMeOnClick);
    	// "Lucky" button
    	LinearLayout btnLucky = (LinearLayout) findViewById(R.id.btn_main_lucky);
    	btnLucky.setOnClickListener(btnMainLuckyOnClick);
    }
    
    /**
     * Lets the elements on the main screen have the script font from the assets
     */
    private void setTypeFace() {
    	// The typeface is created from the asset on each call. setLuckyTypeFace loads it
    	// separately.
    	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/CaflischScriptPro-Regular.otf");
    	// Bill amount
    	TextView tvBillAmount = (TextView) findViewById(R.id.tv_main_bill_amount);
    	tvBillAmount.setTypeface(tf);
    	etMainBillAmount.setTypeface(tf);
    	// Tip percent
    	TextView tvTipPercent = (TextView) findViewById(R.id.tv_main_tip_percent);
    	tvTipPercent.setTypeface(tf);
    	etMainTipPercent.setTypeface(tf);
    	// Tip Amount
    	TextView tvTipAmount = (TextView) findViewById(R.id.tv_main_tip_amount);
    	tvTipAmount.setTypeface(tf);
    	etMainTipAmount.setTypeface(tf);
    	// People
    	TextView tvPeople = (TextView) findViewById(R.id.tv_main_people);
    	tvPeople.setTypeface(tf);
    	etMainPeople.setTypeface(tf);
    	// Total
    	TextView tvTotal = (TextView) findViewById(R.id.tv_main_total);
    	tvTotal.setTypeface(tf);
    	etMainTotal.setTypeface(tf);
    	// Each person
    	TextView tvEachPerson = (TextView) findViewById(R.id.tv_main_each_person);
    	tvEachPerson.setTypeface(tf);
    	etMainEachPerson.setTypeface(tf);
    	// Round checkbox
    	cbMainRound.setTypeface(tf);
    }
    
    /**
     * Shows the numpad when the bill amount field is clicked
     */
    private OnClickListener etMainBillAmountOnClik = new OnClickListener() {
    	public void onClick(View v) {
    		showNumpad();
    	}
	};
    
    /**
     * Handles the clicking on "-" and "+" buttons, changing percent
     */
    private OnClickListener btnMainPercentOnClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_main_percent_minus:
				// Decrease the percent
				decreasePercent();
				break;
			case R.id.btn_main_percent_plus:
				// Increase the percent
				increasePercent();
				break;
			}
		}
	};
	
	/**
     * Handles the clicking on "-" and "+" buttons, changing people quantity
     */
	private OnClickListener btnMainPeopleOnClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_main_people_minus:
				// Decrease the people quantity
				decreasePeople();
				break;
			case R.id.btn_main_people_plus:
				// Increase the people quantity
				increasePeople();
				break;
			}
		}
	};
	
	private OnClickListener cbMainRoundOnClick = new OnClickListener() {
	    public void onClick(View v) {
	      // Only the rounding of the per-person value changes, so just onPeopleChange reruns. It
	      // reuses the total already shown.
	      CheckBox cb = (CheckBox) v;
		  if (cb.isChecked()) {
		    // Round
			  haveToRound = true;
		  } else {
		    // Don't round
			  haveToRound = false;
		  }
		  onPeopleChange();
	    }
	  };
	  
	private OnClickListener btnMainResetOnClick = new OnClickListener() {
	    public void onClick(View v) {
	      reset();
	    }
	};
	
	private OnClickListener btnMainShareOnClick = new OnClickListener() {
	    public void onClick(View v) {
	      onShareClick();
	    }
	};
	
	private OnClickListener btnMainLuckyOnClick = new OnClickListener() {
	    public void onClick(View v) {
	      showLucky();
	    }
	};
	
	private OnClickListener btnMainHelpMeOnClick = new OnClickListener() {
	    public void onClick(View v) {
	      startHelpMeScreen();
	    }
	};
	
	// Numpad Listeners
	
	private OnClickListener btnNumpadOnClick = new OnClickListener() {
	    public void onClick(View v) {
	      numpadType(v.getId());
	    }
	};
	
	// Lucky Listeners
	
	private OnClickListener btnLuckyOnClick = new OnClickListener() {
	    public void onClick(View v) {
	      switch (v.getId()) {
	      case R.id.btn_lucky_retry:
	    	  onLuckyRetryClick();
	    	  break;
	      case R.id.btn_lucky_ok:
	    	  onLuckyOkClick();
	    	  break;
	      }
	    }
	};
	
	private OnClickListener btnLuckyCoverOnClick = new OnClickListener() {
	    public void onClick(View v) {
	      switch (v.getId()) {
	      case R.id.btn_lucky_cover_1:
	    	  if (isLuckyCover2Visible)
	    		  hideLuckyCover2();
		      if (isLuckyCover3Visible)
		    	  hideLuckyCover3();
		      showLuckyCover1();
	    	  break;
	      case R.id.btn_lucky_cover_2:
	    	  if (isLuckyCover1Visible)
	    		  hideLuckyCover1();
	    	  if (isLuckyCover3Visible)
	    		  hideLuckyCover3();
	    	  showLuckyCover2();
	    	  break;
	      case R.id.btn_lucky_cover_3:
	    	  if (isLuckyCover1Visible)
	    		  hideLuckyCover1();
	    	  if (isLuckyCover2Visible)
	    		  hideLuckyCover2();
	    	  showLuckyCover3();
	    	  break;
	      }
	    }
	};

	/** MAIN SCREEN FUNCTIONS **/
	
	private void increasePercent() {
		// percentVia is reset before the bounds check, so a press at a limit still marks the
		// percent as manual. The range is 0 to 100 inclusive. For example "15 %" becomes "16 %",
		// and then the amounts are recomputed.
		percentVia = PERCENT_DEFAULT;
		int percent = getPercent();
		if (percent < 100) {
			etMainTipPercent.setText((++percent) + " %");
			onPercentChange();
		}
	}
	
	private void decreasePercent() {
		percentVia = PERCENT_DEFAULT;
		int percent = getPercent();
		if (percent > 0) {
			etMainTipPercent.setText((--percent) + " %");
			onPercentChange();
		}
	}
	
	/**
	 * A percent of zero or below is ignored and the field is left unchanged.
	 */
	private void setPercent(int percent) {
		if (percent > 0) {
			etMainTipPercent.setText(percent + " %");
			onPercentChange();
		}
	}
	
	/**
	 * The text is written as given, so it must have the form "N %" for getPercent to parse it
	 * back.
	 */
	private void setPercent(String percent) {
			etMainTipPercent.setText(percent);
			onPercentChange();
	}
	
	private void increasePeople() {
		if (etMainPeople != null) {
			// There is no upper limit here. decreasePeople stops at 1, so the division in
			// onPeopleChange never divides by zero through these buttons.
			int people = new Integer(etMainPeople.getText().toString()).intValue();
			etMainPeople.setText(""+(people+1));
			onPeopleChange();
		}
	}
	
	private void decreasePeople() {
		if (etMainPeople != null) {
			int people = new Integer(etMainPeople.getText().toString()).intValue();
			if (people > 1) {
				etMainPeople.setText(""+(--people));
				onPeopleChange();
			}
		}
	}
	
	/**
	 * The fallback to the default applies only while the field is unbound. getAmount already
	 * returns 0 for text it cannot parse, for example text without the "$ " prefix.
	 */
	private double getBillAmount() {
		double res = defaultBillAmount;
		if (etMainBillAmount != null) {
			try {
				res = getAmount(etMainBillAmount.getText().toString());
			} catch (Exception e) {}
		}
		return res;
	}
	
	private void resetBillAmount() {
		if (etMainBillAmount != null)
			etMainBillAmount.setText(Utils.cutDoubleDollar(defaultBillAmount));
	}
	
	/**
	 * Takes the number before the first space, so "16 %" gives 16. Text without a space makes
	 * substring throw.
	 */
	private int getPercent() {
		int percent = defaultPercentInt;
		if (etMainTipPercent != null) {
			String percentStr = etMainTipPercent.getText().toString();
			int whiteSpace = percentStr.indexOf(" ");
			percent = new Integer(percentStr.substring(0, whiteSpace));
		}
		return percent;
	}
	
	private void resetPercent() {
		if (etMainTipPercent != null)
			etMainTipPercent.setText(defaultPercent);
	}
	
	private int getPeople() {
		int people = defaultPeople;
		if (etMainPeople != null) {
			people = new Integer(etMainPeople.getText().toString());
		}
		return people;
	}
	
	private void resetPeople() {
		if (etMainPeople != null)
			etMainPeople.setText(Integer.toString(defaultPeople));
	}
	
	private void onBillAmountChange() {
		onPercentChange();
	}
	
	/**
	 * For example, a bill of 40.00 at 15 % gives a tip of 15*40/100 = 6.0 and a total of 46.0.
	 * onPeopleChange then reads that total back from the text written by Utils.cutDoubleDollar,
	 * not from newTotal.
	 */
	private void onPercentChange() {
		double billAmount = getBillAmount();
		int percent = getPercent();
		double newTipAmount = percent * billAmount/100;
		setTipAmount(newTipAmount);
		double newTotal = billAmount + newTipAmount;
    	setTotal(newTotal);
    	onPeopleChange();
	}
	
	private void onPeopleChange() {
		double total = getTotal();
		int people = getPeople();
		// When rounding is on, this yields the ceiling. 46/3 = 15.33 rounds to 15, which is below,
		// so it becomes 16. 46/4 = 11.5 rounds to 12, which is kept. An exact 46/2 = 23 stays 23.
		double newEachPerson = total / people;
		if (haveToRound) {
			int intNewEachPerson 	= (int) Math.round(newEachPerson);
			if (intNewEachPerson >= newEachPerson) {
				setEachPerson(intNewEachPerson);
			} else {
				intNewEachPerson++;
				setEachPerson(intNewEachPerson);
			}
		} else {
			setEachPerson(newEachPerson);
		}
	}
	
	/**
	 * Negative amounts are ignored, and the field keeps its previous text. setTotal and
	 * setEachPerson follow the same rule.
	 */
	private void setTipAmount(double newAmount) {
		if (newAmount >= 0)
			if (etMainTipAmount != null)
				etMainTipAmount.setText(Utils.cutDoubleDollar(newAmount));
	}
	
	private void setTotal(double newTotal) {
		if (newTotal >= 0)
			if (etMainTotal != null)
				etMainTotal.setText(Utils.cutDoubleDollar(newTotal));
	}
	
	private double getTotal() {
		double total = defaultTotal;
		if (etMainTotal != null) {
			try {
				total = getAmount(etMainTotal.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return total;
	}
	
	private void setEachPerson(double newEachPerson) {
		if (newEachPerson >= 0)
			if (etMainEachPerson != null)
				etMainEachPerson.setText(Utils.cutDoubleDollar(newEachPerson));
	}
	
	/**
	 * Resets all fields to default values
	 */
	private void reset() {
		// The output fields are written straight from the defaults instead of being recomputed.
		// percentVia, haveToRound and the checkbox are left as they are.
		setTipAmount(defaultTipAmount);
		setTotal(defaultTotal);
		setEachPerson(defaultEachPerson);
		resetBillAmount();
		resetPeople();
		resetPercent();
	}
	
	private void onShareClick() {
		Resources res = getResources();
		String title = res.getString(R.string.msg_social_via);
		String text = "";
		switch (percentVia) {
			case PERCENT_DEFAULT:
				text = res.getString(R.string.msg_social_without_options);
				break;
			case PERCENT_VIA_HELP:
				// A coin flip (0 or 1) decides whether the food rating or the service rating picks
				// the message.
				int random = (int) (Math.random()*2);
				if (random == 0) {
					if (foodStars == 1)
						text = res.getString(R.string.msg_social_help_me_food_1);
					else if (foodStars == 2)
						text = res.getString(R.string.msg_social_help_me_food_2);
					else
						text = res.getString(R.string.msg_social_help_me_food_3);
				} else {
					if (serviceStars == 1)
						text = res.getString(R.string.msg_social_help_me_service_1);
					else if (serviceStars == 2)
						text = res.getString(R.string.msg_social_help_me_service_2);
					else
						text = res.getString(R.string.msg_social_help_me_service_3);
				}
				break;
			case PERCENT_VIA_LUCKY:
				text = res.getString(R.string.msg_social_lucky);
				break;
		}
		share(title, text);
	}
	
	/** NUMPAD FUNCTIONS **/
	
	private void createNumpad() {
		LayoutInflater inflater 	= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The numpad is built once per activity and reused by showNumpad and hideNumpad. Its
		// buttons all share btnNumpadOnClick.
		View layout 				= inflater.inflate(R.layout.numpad, (ViewGroup) findViewById(R.id.numpad_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		numpadDialog 				= builder.create();
		defineNumpadListeners(layout);
		tvNumAmount					= (TextView) layout.findViewById(R.id.tv_num_amount);
		Object data 				=  getLastNonConfigurationInstance();
    	// Recovery state after rotation
    	if (data != null) {
    		SaveStateClass s = (SaveStateClass) data;
    		// Only the display text is restored here. onCreate has already restored
    		// currNumpadAmount.
    		tvNumAmount.setText(s.mNumpadAmountField);
    	}
	}
	
	private void showNumpad() {
		if (numpadDialog != null) {
			isNumpadVisible = true;
			// Seeds the digit string, and the amount shown, from the current bill in cents. 12.34
			// becomes "1234", so later digits and deletes continue from that value.
			currNumpadAmount = Long.toString(Math.round(getBillAmount()*100));
			setNumberText(new Integer(currNumpadAmount));
			numpadDialog.show();
		}
	}
	
	private void hideNumpad() {
		if (numpadDialog != null) {
			isNumpadVisible = false;
			numpadDialog.dismiss();
		}
	}
	
	private double getNumpadAmount() {
		double res = 0.0;
		if (isNumpadVisible)
			if (tvNumAmount != null) {
				// The displayed text is parsed back into a number. A parse failure returns -1, so
				// numpadTypeOK skips the update. The result is 0 while the numpad is hidden.
				String str = (String) tvNumAmount.getText();
				try {
					res = new Double(str);
				} catch (Exception e) {
					res = -1.0;
					Log.e("UltimateCalculatorError", "Incorrect num : '" + str + "'");
				}
			}
		return res;
	}
	
	/**
	 * Returns the numpad amount text, with "$ " in front
	 * @return
	 */
	private String getNumpadAmountStr() {
		String res = "";
		if (isNumpadVisible) {
			if (tvNumAmount != null) {
				// The "$ " prefix is the form that getAmount expects when the bill field is parsed
				// later.
				res = (String) tvNumAmount.getText();
				res = "$ " + res;
			}
		}
		return res;
	}
	
	private void addNumberToAmount(String number) {
		if (isNumpadVisible)
			if (tvNumAmount != null) {
				// A "0" is replaced rather than extended, so the digits never start with a zero.
				if (currNumpadAmount.equals("0")) {
					currNumpadAmount = number;
					setNumberText(new Integer(currNumpadAmount));
				} else {
					// The total is capped at 9 digits, so Integer parsing stays in int range:
					// 999999999 cents is below 2^31.
					if ((currNumpadAmount.length() + number.length()) < 10) {
						currNumpadAmount = currNumpadAmount + number;
						setNumberText(new Integer(currNumpadAmount));
					}
				}
			}
	}
	
	/**
	 * Sets the currently dialed number (in cents) to tvNumAmount
	 * @param number
	 */
	private void setNumberText(int number) {
		// Converts cents to units: 1234 becomes 12.34, formatted by Utils.cutDouble.
		tvNumAmount.setText(Utils.cutDouble(number/100.0));
	}
	
	/**
	 * Resets the numpad amount
	 */
	private void resetNumpadBillAmount() {
		// Clearing resets the digits to "0" and shows the default bill text from the resources
		// directly.
		String defaultBillAmountStr = getResources().getString(R.string.et_def_bill_amount);
		currNumpadAmount = "0";
		if (isNumpadVisible)
			if (tvNumAmount != null)
				tvNumAmount.setText(defaultBillAmountStr);
	}
	
	/**
	 * Defines the various onClick listeners for elements on numpad
	 * @param dialog
	 */
	private void defineNumpadListeners(View dialog) {
		dialog.findViewById(R.id.btn_num_one).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_two).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_three).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_four).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_five).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_six).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_seven).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_eight).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_nine).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_zero).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_dzero).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_clear).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_del).setOnClickListener(btnNumpadOnClick);
		dialog.findViewById(R.id.btn_num_ok).setOnClickListener(btnNumpadOnClick);
	}
	
	private void numpadType(int button) {
		switch (button) {
		case R.id.btn_num_one:
			numpadTypeNonZero(1);
			break;
		case R.id.btn_num_two:
			numpadTypeNonZero(2);
			break;
		case R.id.btn_num_three:
			numpadTypeNonZero(3);
			break;
		case R.id.btn_num_four:
			numpadTypeNonZero(4);
			break;
		case R.id.btn_num_five:
			numpadTypeNonZero(5);
			break;
		case R.id.btn_num_six:
			numpadTypeNonZero(6);
			break;
		case R.id.btn_num_seven:
			numpadTypeNonZero(7);
			break;
		case R.id.btn_num_eight:
			numpadTypeNonZero(8);
			break;
		case R.id.btn_num_nine:
			numpadTypeNonZero(9);
			break;
		case R.id.btn_num_zero:
			numpadTypeZero(false);
			break;
		case R.id.btn_num_dzero:
			numpadTypeZero(true);
			break;
		case R.id.btn_num_del:
			numpadTypeDel();
			break;
		case R.id.btn_num_clear:
			numpadTypeClear();
			break;
		case R.id.btn_num_ok:
			numpadTypeOK();
			break;
		}
	}
	
	/**
	 * Adds a non-zero digit to currNumpadAmount
	 * @param number
	 */
	private void numpadTypeNonZero(int number) {
		addNumberToAmount(""+number);
	}
	
	/**
	 * Adds one or two 0 to currNumpadAmount, if it is not equal to 0
	 * @param isDouble
	 */
	private void numpadTypeZero(boolean isDouble) {
		// Zeros are dropped while nothing has been typed. "00" is checked as two digits at once,
		// so with 8 digits typed it is rejected, even though a single "0" would still fit.
		if (!currNumpadAmount.equals("0")) {
			if (isDouble)
				addNumberToAmount("00");
			else 
				addNumberToAmount("0");
		}
	}
	
	/**
	 * Clears tvNumAmount
	 */
	private void numpadTypeClear() {
		resetNumpadBillAmount();
	}
	
	/**
	 * Deletes the last number from currNumpadAmount
	 */
	private void numpadTypeDel() {
		// With "1234", one delete leaves "123", shown as 1.23. With one digit or fewer, the numpad
		// is reset to its empty state.
		int strLength = currNumpadAmount.length();
		if (strLength <= 1) {
			resetNumpadBillAmount();
		} else {
			currNumpadAmount = currNumpadAmount.substring(0,strLength-1);
			setNumberText(new Integer(currNumpadAmount));
		}
	}
	
	/**
	 * Sets the currently dialed number to main bill amount field and hides Numpad
	 */
	private void numpadTypeOK() {
		// The bill field is written only for a valid amount that differs from the current bill, so
		// confirming an unchanged value does not recompute anything. The numpad closes in every
		// case.
		double amount = getNumpadAmount();
		if (amount >= 0) {
			if (amount != getBillAmount()) {
				etMainBillAmount.setText(getNumpadAmountStr());
				onBillAmountChange();
			}
		}
		hideNumpad();
	}
	
	/** HELP ME FUNCTIONS **/
	
	/**
	 * Shows HelpMe form where the user can rate the service and food
	 * After closing the Help me form, the HelpMe class can return values of percent, foodStars and serviceStars
	 */
	private void startHelpMeScreen() {
		Intent i = new Intent(this, HelpMe.class);
		// Request code 0. The ratings and percent come back through onActivityResult.
		startActivityForResult(i, 0);
	}
	
	/** LUCKY FUNCTIONS **/
	
	private void createLucky() {
		// The weighting table is built before the dialog, so setLuckyPercent can draw from it when
		// the dialog first opens.
		createLuckyPercent();
		LayoutInflater inflater 	= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout 				= inflater.inflate(R.layout.lucky, (ViewGroup) findViewById(R.id.lucky_root));
		luckyDialog 				= new Dialog(this, R.style.CustomDialogTheme);
		luckyDialog.setContentView(layout);
		// Cover buttons
		btnLuckyCover1 				= (LinearLayout) layout.findViewById(R.id.btn_lucky_cover_1);
		btnLuckyCover2 				= (LinearLayout) layout.findViewById(R.id.btn_lucky_cover_2);
		btnLuckyCover3 				= (LinearLayout) layout.findViewById(R.id.btn_lucky_cover_3);
		// Open cover buttons
		btnLuckyOpenCover1 			= (LinearLayout) layout.findViewById(R.id.btn_lucky_open_cover_1);
		btnLuckyOpenCover2 			= (LinearLayout) layout.findViewById(R.id.btn_lucky_open_cover_2);
		btnLuckyOpenCover3 			= (LinearLayout) layout.findViewById(R.id.btn_lucky_open_cover_3);
		// Percent texts
		tvLuckyPercent1				= (TextView) layout.findViewById(R.id.tv_lucky_percent_1);
		tvLuckyPercent2				= (TextView) layout.findViewById(R.id.tv_lucky_percent_2);
		tvLuckyPercent3				= (TextView) layout.findViewById(R.id.tv_lucky_percent_3);
		defineLuckyListeners(layout);
	}
	
	private void defineLuckyListeners(View dialog) {
		dialog.findViewById(R.id.btn_lucky_retry).setOnClickListener(btnLuckyOnClick);
		dialog.findViewById(R.id.btn_lucky_ok).setOnClickListener(btnLuckyOnClick);
		btnLuckyCover1.setOnClickListener(btnLuckyCoverOnClick);
		btnLuckyCover2.setOnClickListener(btnLuckyCoverOnClick);
		btnLuckyCover3.setOnClickListener(btnLuckyCoverOnClick);
		setLuckyTypeFace();
	}
	
	/**
	 * Lets the elements on the Lucky dialog have the script font from the assets
	 */
    private void setLuckyTypeFace() {
    	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/CaflischScriptPro-Regular.otf");
    	tvLuckyPercent1.setTypeface(tf);
    	tvLuckyPercent2.setTypeface(tf);
    	tvLuckyPercent3.setTypeface(tf);
    }
	
	private void showLucky() {
		if (luckyDialog != null) {
			isLuckyVisible = true;
			luckyDialog.show();
			
			// Opening works as a retry: covers left open by Back are closed, and percents are
			// drawn anew.
			onLuckyRetryClick();
		}
	}
	
	private void hideLucky() {
		if (luckyDialog != null) {
			isLuckyVisible = false;
			// If no cover was opened, the empty string leaves the current percent and percentVia
			// unchanged. Otherwise the cover text, for example "20 %", becomes the tip percent.
			String percent = hidePercent();
			if (!percent.equals("")) {
				setPercent(percent);
				luckyPercent = null;
				percentVia = PERCENT_VIA_LUCKY;
			}
			luckyDialog.dismiss();
		}
	}
	
	private String hidePercent() {
		if (isLuckyCover1Visible)
			hideLuckyCover1();
		if (isLuckyCover2Visible)
			hideLuckyCover2();
		if (isLuckyCover3Visible)
			hideLuckyCover3();
		
		String result = luckyPercent;
		luckyPercent = null;
		if (result == null)
			return "";
		else 
			return result;
	}
	
	// Helper functions
	
	/**
	 * The method creates the list of probabilities of various percents. 
	 * E.g. numbers 0..19 of percents have '10'. We need the array with length of numbers of repetitions of the percent.
	 * A random number in 0..99 then picks the percent from the array.
	 */
	private void createLuckyPercent() {
		// Weights out of 100: 10, 15 and 20 get 20 slots each, 5 and 25 get 10 each, 30 and 35 get
		// 6 each, 40 gets 4, and 45 and 50 get 2 each.
		percents = new int[100];
		// Array of probabilities is created here
		int i;
		for (i=0;i<20;i++)
			percents[i] = 10;
		for (i=20;i<40;i++)
			percents[i] = 15;
		for (i=40;i<60;i++)
			percents[i] = 20;
		for (i=60;i<70;i++)
			percents[i] = 5;
		for (i=70;i<80;i++)
			percents[i] = 25;
		for (i=80;i<86;i++)
			percents[i] = 30;
		for (i=86;i<92;i++)
			percents[i] = 35;
		for (i=92;i<96;i++)
			percents[i] = 40;
		for (i=96;i<98;i++)
			percents[i] = 45;
		for (i=98;i<100;i++)
			percents[i] = 50;
	}
	
	
	
	private int getRandomLuckyPercent() {
		// Rounding Math.random()*99 gives an index from 0 to 99. Indexes 0 and 99 each cover only
		// half a unit of the range, [0,0.5) and [98.5,99), so they come up half as often as the
		// others.
		int random = (int) Math.round(Math.random()*99);
		return percents[random];
	}
	
	private void setLuckyPercent() {
		// The three draws are independent, so two covers can show the same percent.
		tvLuckyPercent1.setText(getRandomLuckyPercent()+" %");
		tvLuckyPercent2.setText(getRandomLuckyPercent()+" %");
		tvLuckyPercent3.setText(getRandomLuckyPercent()+" %");
	}
	
	// Clicks
	
	/**
	 * To perform another search for the percent, close all the open covers and reset the percent 
	 */
	private void onLuckyRetryClick() {
		// The order matters. Covers are re-enabled and closed, and the pending pick is discarded,
		// before the new percents are written, so no open cover shows a fresh value.
		luckyEnable();
		hidePercent();
		setLuckyPercent();
	}
	
	private void onLuckyOkClick() {
		hideLucky();
	}
	
	/**
	 * Enables all buttons and covers after opening OR after clicking the RETRY button.
	 */
	private void luckyEnable() {
		btnLuckyCover1.setEnabled(true);
		btnLuckyCover2.setEnabled(true);
		btnLuckyCover3.setEnabled(true);
	}
	
	private void showLuckyCover1() {
		isLuckyCover1Visible = true;
		btnLuckyCover1.setVisibility(View.GONE);
		btnLuckyOpenCover1.setVisibility(View.VISIBLE);
		tvLuckyPercent1.setVisibility(View.VISIBLE);
		// Opening a cover records its text as the pick and disables the other two covers until a
		// retry re-enables them.
		luckyPercent = tvLuckyPercent1.getText().toString();
		btnLuckyCover2.setEnabled(false);
		btnLuckyCover3.setEnabled(false);
	}
	
	private void hideLuckyCover1() {
		isLuckyCover1Visible = false;
		btnLuckyCover1.setVisibility(View.VISIBLE);
		btnLuckyOpenCover1.setVisibility(View.GONE);
		tvLuckyPercent1.setVisibility(View.GONE);
	}
	
	private void showLuckyCover2() {
		isLuckyCover2Visible = true;
		btnLuckyCover2.setVisibility(View.GONE);
		btnLuckyOpenCover2.setVisibility(View.VISIBLE);
		tvLuckyPercent2.setVisibility(View.VISIBLE);
		luckyPercent = tvLuckyPercent2.getText().toString();
		btnLuckyCover1.setEnabled(false);
		btnLuckyCover3.setEnabled(false);
	}
	
	private void hideLuckyCover2() {
		isLuckyCover2Visible = false;
		btnLuckyCover2.setVisibility(View.VISIBLE);
		btnLuckyOpenCover2.setVisibility(View.GONE);
		tvLuckyPercent2.setVisibility(View.GONE);
	}
	
	private void showLuckyCover3() {
		isLuckyCover3Visible = true;
		btnLuckyCover3.setVisibility(View.GONE);
		btnLuckyOpenCover3.setVisibility(View.VISIBLE);
		tvLuckyPercent3.setVisibility(View.VISIBLE);
		luckyPercent = tvLuckyPercent3.getText().toString();
		btnLuckyCover1.setEnabled(false);
		btnLuckyCover2.setEnabled(false);
	}
	
	private void hideLuckyCover3() {
		isLuckyCover3Visible = false;
		btnLuckyCover3.setVisibility(View.VISIBLE);
		btnLuckyOpenCover3.setVisibility(View.GONE);
		tvLuckyPercent3.setVisibility(View.GONE);
	}

	
	private void share(final String subject, final String text) {
		// The text is kept for onComplete. That callback, like the other Facebook callbacks,
		// arrives on this activity as the DialogListener.
		facebookShareStr = text;
		facebookClient = new Facebook(appId);
		facebookClient.authorize(this, new String[] { "publish_stream", "read_stream", "offline_access" }, this);
	}

	@Override
	public void onComplete(Bundle values) {
			// The same listener receives both the authorization result and the publish dialog's
			// result. A bundle containing post_id, which a completed post returns, opens nothing
			// more. An empty bundle is ignored.
			if (!values.isEmpty() && !values.containsKey("post_id")) {
				try {
		             Bundle parameters = new Bundle();
		             parameters.putString("message", facebookShareStr);
		             facebookClient.dialog(this, "stream.publish", parameters, this);
		        } catch (Exception e) { 
		        	e.printStackTrace();
		        }
			}
	}
	
	/**
	 * Cancellation and errors from either dialog are ignored without any message.
	 */
	public void onCancel() {}

	public void onError(DialogError e) {}

	public void onFacebookError(FacebookError e) {}
	
	/** SUPPORT FUNCTIONS FOR WORKING WITH MONEY **/
	
	/**
	 * Converts 1.34 to "$ 1.34"
	 * @param amount
	 * @return
	 */
	private String getDollarAmount(double amount) {
		// The double is concatenated as is, so 1.5 gives "$ 1.5", not "$ 1.50".
		return "$ " + amount;
	}
	
	/**
	 * Parses a string of format like "$ 123.45"; returns 0 if it can't be parsed
	 * @param dollarAmount
	 * @return
	 */
	private double getAmount(String dollarAmount) {
		// The text needs the "$ " prefix followed by at least one character. "$ 12.34" gives
		// 12.34, while "12.34" and "$ abc" both give 0, the latter after a log entry.
		double res = 0;
		int length = dollarAmount.length();
		if (length > 2)
			if (dollarAmount.substring(0,2).equals("$ "))
				try {
					res = new Double(dollarAmount.substring(2,length)).doubleValue();
				} catch (Exception e) {
					res = 0;
					Log.i("Double exception", e.getMessage());
				}
		return res;
	}
	
	private void setAdMob() {
		String pubId = getResources().getString(R.string.publisher_id);
		// A banner built from the publisher id resource is added to the container bound in
		// loadFields, which must run first, and an ad request is started.
		AdView adView = new AdView(this, AdSize.BANNER, pubId);
		llAdMob.addView(adView);
		adView.loadAd(new AdRequest());
	}
}
