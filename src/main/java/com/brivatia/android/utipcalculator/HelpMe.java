package com.brivatia.android.utipcalculator;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class HelpMe extends Activity {

	// Constants
	private static final int FOOD_SCREEN = 0;
	private static final int SERVICE_SCREEN = 1;
	private static final int PERSONAL_SCREEN = 2;
	
	// Local variables
	private boolean isFoodSet;
	private boolean isServiceSet;
	private boolean isPersonalSet;
	private int currentScreen;
	private int foodAnswer;
	private int serviceAnswer;
	private int personalAnswer;

	// UI Elements
	private TextView tvQuestion;
	private TextView tvAnswer;
	private TextView tvHeader;
	private RatingBar ratingBarFood;
	private RatingBar ratingBarService;
	private RatingBar ratingBarPersonal;
	private LinearLayout btnFood;
	private LinearLayout btnService;
	private LinearLayout btnPersonal;
	private LinearLayout btnCalculate;
	private LinearLayout btnReset;
	private LinearLayout llAdMob;

	// Arrays
	private static String[] foodAnswers;
	private static String[] personalAnswers;
	private static String[] serviceAnswers;
	
	private static String foodQuestion;
	private static String personalQuestion;
	private static String serviceQuestion;
	/**
	 * Listener function of all the buttons on this screen
	 */
	private View.OnClickListener btnOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch(v.getId()){
			
				case R.id.btn_help_me_food:
					onFoodClick();
					break;
				case R.id.btn_help_me_service:
					onServiceClick();
					break;
				case R.id.btn_help_me_personal:
					onPersonalClick();
					break;
				case R.id.btn_help_me_reset:
					onResetClick();
					break;
				case R.id.btn_help_me_calculate:
					onCalculateClick();
					break;
			}
		}
	};

	/**
	 * Listener function of the RatingBar
	 */
	private RatingBar.OnRatingBarChangeListener onRatingChange = new RatingBar.OnRatingBarChangeListener() {

		public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
			// Only user touches count. showScreen calls setRating to restore a saved choice, which
			// fires this listener with fromUser false and must not mark a category as set.
			if(fromUser){
				Log.i("onRatingChange",((int) rating -1)+"");
				// Star count maps to answer index, one star to 0 up to three stars to 2; the
				// answer arrays hold three entries, so fewer than one star counts as one.
				setAnswer(Math.max((int) rating, 1) -1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_me);
		initiateFields();
		initiateListeners();
		loadUI();
		setTypeFace();

		// Restoring runs after initiateFields, which has just reset every field to its default,
		// and before showScreen, so the screen shown after a configuration change reflects the
		// retained choices.
		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			SaveStateClass tempData = (SaveStateClass) data;
			Log.i("saveState",tempData.toString());
			isFoodSet = tempData.mIsFoodSet;
			isPersonalSet = tempData.mIsPersonalSet;
			isServiceSet = tempData.mIsServiceSet;
			currentScreen = tempData.mCurrScreen;
			foodAnswer = tempData.mFoodAnswer;
			serviceAnswer = tempData.mServiceAnswer;
			personalAnswer = tempData.mPersonalAnswer;
		}
		
		showScreen(currentScreen);
		// Runs after initiateFields, which looks up the container the banner is added to.
		setAdMob();
	}
	
	/**
	 * Class for saving important data like window variables
	 */
	private class SaveStateClass{
		
		public boolean mIsFoodSet = false;
		public boolean mIsServiceSet = false;
		public boolean mIsPersonalSet = false;
		public int mCurrScreen = 0;
		public int mFoodAnswer = 1;
		public int mServiceAnswer = 1;
		public int mPersonalAnswer = 1;
		
		@Override
		public String toString() {
			// Only the flags and screen are logged; the answer indexes are left out.
			return "isFoodSet : " + Boolean.toString(mIsFoodSet) 
				+ ", isServiceSet : "+Boolean.toString(mIsServiceSet) 
				+ ", isPersonalSet : "+mIsPersonalSet
				+ ", currScreen : "+mCurrScreen;
		}
		
		
	}
	/**
	 * Save states across configuration changes
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		SaveStateClass s = new SaveStateClass();
		s.mCurrScreen = currentScreen;
		s.mIsFoodSet = isFoodSet;
		s.mIsServiceSet = isServiceSet;
		s.mIsPersonalSet = isPersonalSet;
		s.mFoodAnswer = foodAnswer;
		s.mServiceAnswer = serviceAnswer;
		s.mPersonalAnswer = personalAnswer;
		return s;
	}
	
	/**
	 * This method initialize all the variables
	 */
	private void initiateFields() {
		currentScreen = FOOD_SCREEN;
		// Default index 1 is the middle answer, worth 15% in getPercent.
		foodAnswer = serviceAnswer = personalAnswer = 1;
		Resources res = getResources();
		
		// Screen questions
		foodQuestion = res.getString(R.string.question_help_me_food);
		serviceQuestion = res.getString(R.string.question_help_me_service);
		personalQuestion = res.getString(R.string.question_help_me_personal);
		
		// Answers Array
		foodAnswers = new String[3];
		foodAnswers[0] = res.getString(R.string.answer_help_me_food_1);
		foodAnswers[1] = res.getString(R.string.answer_help_me_food_2);
		foodAnswers[2] = res.getString(R.string.answer_help_me_food_3);
		
		serviceAnswers = new String[3];
		serviceAnswers[0] = res.getString(R.string.answer_help_me_service_1);
		serviceAnswers[1] = res.getString(R.string.answer_help_me_service_2);
		serviceAnswers[2] = res.getString(R.string.answer_help_me_service_3);
		
		personalAnswers = new String[3];
		personalAnswers[0] = res.getString(R.string.answer_help_me_personal_1);
		personalAnswers[1] = res.getString(R.string.answer_help_me_personal_2);
		personalAnswers[2] = res.getString(R.string.answer_help_me_personal_3);
		
		// Main View Elements
		tvQuestion = (TextView) findViewById(R.id.tv_help_me_question);
		tvAnswer = (TextView) findViewById(R.id.tv_help_me_answer);
		tvHeader = (TextView) findViewById(R.id.tv_header_help_me);
		btnFood = (LinearLayout) findViewById(R.id.btn_help_me_food);
		btnService = (LinearLayout) findViewById(R.id.btn_help_me_service);
		btnPersonal = (LinearLayout) findViewById(R.id.btn_help_me_personal);
		btnCalculate = (LinearLayout) findViewById(R.id.btn_help_me_calculate);
		btnReset = (LinearLayout) findViewById(R.id.btn_help_me_reset);
		ratingBarFood = (RatingBar) findViewById(R.id.rb_help_me_food);
		ratingBarService = (RatingBar) findViewById(R.id.rb_help_me_service);
		ratingBarPersonal = (RatingBar) findViewById(R.id.rb_help_me_personal);
		isFoodSet = false;
		isServiceSet = false;
		isPersonalSet = false;
		llAdMob = (LinearLayout) findViewById(R.id.ll_admob_help_me);
	}
	
	/**
	 * This method initialize the listeners for all the buttons in the screen
	 */
	private void initiateListeners() {
		btnFood.setOnClickListener(btnOnClick);
		btnService.setOnClickListener(btnOnClick);
		btnPersonal.setOnClickListener(btnOnClick);
		
		btnCalculate.setOnClickListener(btnOnClick);
		btnReset.setOnClickListener(btnOnClick);
		
		ratingBarFood.setOnRatingBarChangeListener(onRatingChange);
		ratingBarService.setOnRatingBarChangeListener(onRatingChange);
		ratingBarPersonal.setOnRatingBarChangeListener(onRatingChange);
	}
	
	/**
	 * This method set the proper fonts
	 */
	private void setTypeFace() {
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/CaflischScriptPro-Regular.otf");
		tvAnswer.setTypeface(tf);
		tvQuestion.setTypeface(tf);
		tvHeader.setTypeface(tf);
	}
	
	
	private void loadUI() {
	}

	/**
	 * Function to call when the food button is cliked
	 */
	private void onFoodClick() {
		showScreen(FOOD_SCREEN);		
	}
	
	/**
	 * Function to call when the service button is cliked
	 */
	private void onServiceClick() {
		showScreen(SERVICE_SCREEN);
	}
	
	/**
	 * Function to call when the personal button is cliked
	 */
	private void onPersonalClick() {
		showScreen(PERSONAL_SCREEN);
	}
	
	/**
	 * Function to call when the calculate button is cliked
	 */
	private void onCalculateClick() {
		Intent result = new Intent();
		// Unrated categories keep the default index 1, so they count as 15%. Example: indexes 0,
		// 0, 1 give (10 + 10 + 15) / 3 = 11.67, which is sent as 12.
		double avg = (getPercent(foodAnswer) + getPercent(serviceAnswer) + getPercent(personalAnswer)) / 3.0;
		Log.i("avg",Double.toString(avg));
		result.putExtra("percent", (int) Math.round(avg));
		// Stars are sent as index + 1, on the same scale as the rating bars; only food and service
		// stars are returned.
		result.putExtra("foodStars",foodAnswer+1);
		result.putExtra("serviceStars",serviceAnswer+1);
		// The result must be set before the activity closes, or the caller never receives these
		// extras.
		setResult(RESULT_CANCELED, result);
		onBackPressed();
	}

	/**
	 * Function to call when the reset button is cliked
	 */
	private void onResetClick() {
		// Reset relaunches this same intent and finishes the current instance; the new instance
		// starts from initiateFields defaults. The extra tells onResume to skip the enter
		// animation, and FLAG_ACTIVITY_FORWARD_RESULT hands the result that the main screen
		// waits on to the new instance, so its Calculate still reaches the main screen.
		Intent intent = getIntent();
		intent.putExtra("noFadeIn", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			boolean noFadeIn = extras.getBoolean("noFadeIn", false);
			if (noFadeIn) {
				// Zero means no enter animation for the relaunched screen; only the fade-out
				// applies.
				overridePendingTransition(0, android.R.anim.fade_out);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Function to get percent according to the index of the selected answer
	 * 
	 * @param qIndex, the index of the answer 
	 * @return the percent 
	 */
	private double getPercent(int qIndex) {
		// An index outside 0..2 falls through the switch and yields 0.0.
		double percent = 0.0;
		
		// Index 0, 1 and 2 give 10%, 15% and 20%.
		switch(qIndex){
		case 0:
			percent = 10.0;
			break;
		case 1:
			percent = 15.0;
			break;
		case 2:
			percent = 20.0;
			break;
		}
		
		return percent;
	}
	
	/**
	 * Function to set answer based on the current selection
	 * 
	 * @param answer, the selected answer
	 */
	private void setAnswer(int answer) {
		// The rating applies to whichever category is on screen; an unknown screen value changes
		// nothing.
		switch(currentScreen) {
			case FOOD_SCREEN:
				isFoodSet = true;
				foodAnswer = answer;
				tvAnswer.setText(foodAnswers[answer]);
				tvAnswer.setVisibility(View.VISIBLE);
				break;
			case SERVICE_SCREEN:
				isServiceSet = true;
				serviceAnswer = answer;
				tvAnswer.setText(serviceAnswers[answer]);
				tvAnswer.setVisibility(View.VISIBLE);
				break;
			case PERSONAL_SCREEN:
				isPersonalSet = true;
				personalAnswer = answer;
				tvAnswer.setText(personalAnswers[answer]);
				tvAnswer.setVisibility(View.VISIBLE);
				break;
		}	
	}
	
	/**
	 * Function to show the context on screen
	 * 
	 * @param screen, the screen to show
	 */
	private void showScreen(int screen) {
		// Stored before drawing so later rating changes are written to this category by setAnswer.
		currentScreen = screen;

		switch(currentScreen) {
			
			case FOOD_SCREEN:
				tvQuestion.setText(foodQuestion);
				if(isFoodSet) {
					Log.i("isFoodSet","true");
					tvAnswer.setText(foodAnswers[foodAnswer]);
					tvAnswer.setVisibility(View.VISIBLE);
					// Shown as index + 1 stars to match the mapping in onRatingChange.
					ratingBarFood.setRating(foodAnswer+1);
				}
				else {
					tvAnswer.setVisibility(View.GONE);
				}
				
				ratingBarFood.setVisibility(View.VISIBLE);
				ratingBarService.setVisibility(View.GONE);
				ratingBarPersonal.setVisibility(View.GONE);
				
				btnFood.setSelected(true);
				btnService.setSelected(false);
				btnPersonal.setSelected(false);
				break;
				
			case SERVICE_SCREEN:
				tvQuestion.setText(serviceQuestion);
				
				if(isServiceSet) {
					tvAnswer.setText(serviceAnswers[serviceAnswer]);
					tvAnswer.setVisibility(View.VISIBLE);
					ratingBarService.setRating(serviceAnswer+1);
				}
				else {
					tvAnswer.setVisibility(View.GONE);
				}
				
				ratingBarFood.setVisibility(View.GONE);
				ratingBarService.setVisibility(View.VISIBLE);
				ratingBarPersonal.setVisibility(View.GONE);
				
				btnFood.setSelected(false);
				btnService.setSelected(true);
				btnPersonal.setSelected(false);
				break;
				
			case PERSONAL_SCREEN:
				tvQuestion.setText(personalQuestion);
				
				if(isPersonalSet) {
					tvAnswer.setText(personalAnswers[personalAnswer]);
					tvAnswer.setVisibility(View.VISIBLE);
					ratingBarPersonal.setRating(personalAnswer+1);
				}
				else {
					tvAnswer.setVisibility(View.GONE);
				}
				
				ratingBarFood.setVisibility(View.GONE);
				ratingBarService.setVisibility(View.GONE);
				ratingBarPersonal.setVisibility(View.VISIBLE);
				
				btnFood.setSelected(false);
				btnService.setSelected(false);
				btnPersonal.setSelected(true);
				break;
		}
		
	}
	
	/**
	 * Adds an AdMob banner to the screen
	 */
	private void setAdMob() {
    	// The publisher id comes from string resources, so the banner id can change without a code
    	// change.
    	String pubId = getResources().getString(R.string.publisher_id);
    	
        // Create an ad.
        AdView adView = new AdView(this, AdSize.BANNER, pubId);

        // Add the AdView to the view hierarchy.
        llAdMob.addView(adView);
        
        // Initiate a generic request to load it with an ad.
        adView.loadAd(new AdRequest());
	}
}
