package com.obdator.engine;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//---------------------------------------------------------------------------------------------
/**
 * Provides methods for calculating and retrieving the current risk score.
 */
public final class RiskScore {
	/**
	 * Replaced on every getScorePercent call. The object handed out earlier is not updated
	 * afterwards.
	 */
	private static JSONObject calculationDetails = new JSONObject();
	
	/**
	 * Class used to hold risk factor data
	 */
	public enum RiskFactorTypeEnum {
		// files / apps in various statuses
		MalwareTrojan(67),
		/**
		 * Each value gives the band base: 67 is red, 34 is yellow and 0 is green.
		 * buildCalculationDetails groups factors by these exact values.
		 */
		MalwareSystemMonitor(67),
		MalwareWorm(67),
		MalwareRootkit(67),
		MalwareSpyware(67),
		MalwareKeyLogger(67),
		MalwareUnclassified(67),
		MalwareAdware(34),
		MalwarePUA(0),

		// other risk types
		DeviceRooted(67),
		ScanUpToDate(0),
		HostDebuggable(67),
		HostInEmulator(67),
		UnknownSources(34),
		UsbDebugging(34),
		OsVersionUpToDate(0);
		
		/**
		 * The base score of the band this item belongs to
		 */
		private int bandBase = 0;
		
		/**
		 * The weight of this item
		 */
		private double weight = 1.0;
		
		/**
		 * The data value of this item, multiplied by the weight to give its raw score
		 */
		private double data = 0.0;
		
		/**
		 * Comment associated with this data, can be used as a reason
		 * or place to add any important notes
		 */
		private String comment = "";
		
		/**
		 * Creates a risk factor with the given band base
		 */
		private RiskFactorTypeEnum(int bandBase) {
			// The state is mutable, and since enum constants are singletons it is shared
			// process-wide.
			this.bandBase = bandBase;
		}
		
		/**
		 * Sets the weight of this risk factor item
		 * @param value must be zero or more
		 * @throws IllegalArgumentException
		 */
		public void setWeight(double value) {
			// Zero is allowed and removes the factor from its band's total weight.
			if (value < 0.0) {
				throw new IllegalArgumentException("Argument cannot be negative");
			}
			
			this.weight = value;
		}
		
		/**
		 * Sets the data associated with this risk factor item
		 * @param value must be zero or more
		 * @throws IllegalArgumentException
		 */
		protected void setData(double value, String comment) {
			if (value < 0.0) {
				throw new IllegalArgumentException("Argument cannot be negative");
			}
			
			this.data = value;
			this.comment = (comment != null) ? comment : "";
		}
		
		/**
		 * Sets the band associated with this risk factor item
		 * @param value the band setting; anything other than RED or YELLOW counts as GREEN
		 */
		protected void setBandBase(BandTypeEnum value) {
			if (value == BandTypeEnum.RED) {
				// Values must stay 67/34/0, as the band grouping compares them exactly.
				this.bandBase = 67;
			}
			else if (value == BandTypeEnum.YELLOW) {
				this.bandBase = 34;
			}
			else {
				this.bandBase = 0;
			}
		}
	}
	
	/**
	 * Enumeration of the bands risk can be in
	 */
	public enum BandTypeEnum {
		GREEN,
		YELLOW,
		RED
	}
	
	/**
	 * Private constructor to prevent instantiation
	 */
	private RiskScore() 
	{
	}
	
	/**
	 * Using new risk factors and weights build all the calculation data required
	 * to calculate a risk score 
	 */
	static private double greenRawScore = 0;
	static private double yellowRawScore = 0;
	static private double redRawScore = 0;
	static private void buildCalculationDetails() 
	{
		// first build the items in an array and the totals in a JSONObject
		// only current values and calculate the scoring values later
		double redTotalWeight = 0.0;	// will = Z
		double yellowTotalWeight = 0.0;	// will = Y
		double greenTotalWeight = 0.0;	// will = X
		double redTotalT = 0.0;
		double yellowTotalT = 0.0;
		double greenTotalT = 0.0;
		JSONArray items = new JSONArray();
		for (RiskFactorTypeEnum risk : RiskFactorTypeEnum.values()) {
			double weight = risk.weight;					// e.g. weight for RedMalware
			// A factor's raw score is its weight times its data. For example, weight 2 and data 1
			// gives 2.
			double t = risk.weight * risk.data;
			String bandName = "";
			
			if (risk.bandBase == 67) {
				bandName = "red";
				redTotalWeight += weight;
				redTotalT += t;
			}
			else if (risk.bandBase == 34) {
				bandName = "yellow";
				yellowTotalWeight += weight;
				yellowTotalT += t;
			}
			else {
				greenTotalT += t;
				bandName = "green";
				greenTotalWeight += weight;
			}
			
			try {
				JSONObject obj = new JSONObject();
				obj.put("name", risk.toString());
				obj.put("band", bandName);
				obj.put("bandBase", risk.bandBase);
				obj.put("weight", weight);					// e.g. Fi
				obj.put("data", risk.data);
				obj.put("rawScore", t);
				obj.put("comment", risk.comment);			
				items.put(obj);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Each band's q scales its weights so that raw score = NZ * (weighted mean of data). All
		// data at 1 gives exactly NZ.
		double NZ = -Math.log(0.005025125628140614);
		// A band with zero total weight gets q = 0 and so scores 0.
		double qx = greenTotalWeight > 0 ? NZ/greenTotalWeight : 0;
		double qy = yellowTotalWeight > 0 ? NZ/yellowTotalWeight : 0;
		double qz = redTotalWeight > 0 ? NZ/redTotalWeight : 0;
		double Jx = scaledSigmoid(qx);
		double Jy = scaledSigmoid(qy);
		double Jz = scaledSigmoid(qz);
		greenRawScore = qx * greenTotalT;
		yellowRawScore = qy * yellowTotalT;
		redRawScore = qz * redTotalT;
			
		// now write all the calculation metadata to the calculationDetails JSONObject
		try {
			// now add all the information to the calculation details JSONObject
			if (items.length() > 0) {
				calculationDetails.put("items", items);
			}
			
			calculationDetails.put("greenTotalWeight", greenTotalWeight);
			calculationDetails.put("greenQ", qx);
			calculationDetails.put("greenJ", Jx);
			calculationDetails.put("greenT", greenTotalT);
			
			calculationDetails.put("yellowTotalWeight", yellowTotalWeight);
			calculationDetails.put("yellowQ", qy);
			calculationDetails.put("yellowJ", Jy);
			calculationDetails.put("yellowT", yellowTotalT);
			
			calculationDetails.put("redTotalWeight", redTotalWeight);
			calculationDetails.put("redQ", qz);
			calculationDetails.put("redJ", Jz);
			calculationDetails.put("redT", redTotalT);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private static double scaledSigmoid(double qx) {
		// Maps q > 0 into (0, 100): 100 * (2 / (1 + e^-q) - 1). Zero or less gives 0.
		return qx > 0 ? 100 * (-1 + (2.0/(1.0+Math.exp(-qx)))) : 0.0;
	}
	
	/**
	 * Returns the current risk in the device as a percentage / 100 of total risk
	 * 
	 * @return the risk score in the range 0-100
	 */
	synchronized static public double getScorePercent(Context context) { 
		calculationDetails = new JSONObject();
		new RiskFactorUpdater().updateRiskFactors(context);
		buildCalculationDetails();
		
		double greenPercent = 0;
		double score = greenRawScore;	
		if (score > 0) {
			// The same sigmoid maps the raw score into 0..1, scaled to the band width: 34 for
			// green, 33 for yellow and red.
			greenPercent  = (2.0/(1.0+Math.exp(-score))) - 1.0;
			greenPercent *= 34;
		}
		
		double yellowPercent = 0;
		score = yellowRawScore;
		if (score > 0) {
			yellowPercent  = (2.0/(1.0+Math.exp(-score))) - 1.0;
			yellowPercent *= 33;
		}
		
		double redPercent = 0;
		score = redRawScore;
		if (score > 0) {
			redPercent = (2.0/(1.0+Math.exp(-score))) - 1.0;
			redPercent *= 33;
		}
		
		double finalScore = greenPercent;
		// The highest band with any score wins. For example, a yellow score of 10 gives 44
		// whatever green is.
		if (yellowPercent > 0){
			finalScore = 34 + yellowPercent;
		}
		if (redPercent > 0){
			finalScore = 67 + redPercent;
		}
		
		try {
			calculationDetails.put("FinalGreen", greenPercent);
			calculationDetails.put("FinalYellow", yellowPercent);
			calculationDetails.put("FinalRed", redPercent);
			calculationDetails.put("FinalScore", finalScore);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return finalScore;
	}
	
	/**
	 * Returns a constant representing the current band in which the risk score fits 
	 * @return BandTypeEnum constant indicating band based on current score
	 */
	static public BandTypeEnum getScoreBand(Context context) {
		double scorePct = getScorePercent(context);
		// The bounds are exclusive: exactly 67 is yellow and exactly 34 is green.
		if (scorePct > 67) { 
			return BandTypeEnum.RED; 
		} else if (scorePct > 34) { 
			return BandTypeEnum.YELLOW; 
		} else { 
			return BandTypeEnum.GREEN; 
		}
	}
	
	/**
	 * Returns the current risk in the device as a fraction between 0 and 1
	 * 
	 * @return the risk score in the range 0 to 1
	 */
	static public double getScore(Context context) { 
		return getScorePercent(context)/100.0;
	}
	
	/**
	 * Returns a JSONObject containing the details that were where used for determining the current risk score. 
	 * NOTE: Use getScore() or getScorePercent() to get the actual risk score.
	 * 
	 * @return JSONObject containing details used to measure current risk score.
	 */
	static public JSONObject getScoreCalculationDetails(Context context) {
		// Recomputes the score so the details match the current state.
		getScorePercent(context);
		return calculationDetails;
	}
	
}
