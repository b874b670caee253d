/*
 * AdSense spec that adds optional country, city and page-contents values to the request
 * parameters. generateParameters copies the base parameter list and appends one entry for each
 * field that is non-null. The setters return the spec itself so they can be chained while building
 * it.
 */
package com.talrarel.ads.view;

import android.content.Context;

import com.google.ads.AdSenseSpec;
import com.google.ads.AdSpec;

import java.util.ArrayList;
import java.util.List;

public class ExtendedAdSenseSpec extends AdSenseSpec {
	private String contents;
	private String userCountry;
    private String userCity;

	public ExtendedAdSenseSpec(String clientId) {
		super(clientId);
	}

	@Override
	public List generateParameters(Context context) {
		// Copied into a new list, so the appended entries never change the list the base class
		// returned.
		List<AdSpec.Parameter> parameters = new ArrayList<AdSpec.Parameter>(super
		        .generateParameters(context));
		// Each field adds a parameter only when non-null. A spec with none of them set produces
		// exactly the base parameters.
		if (this.userCountry != null) {
			parameters.add(new AdSpec.Parameter("gl",this.userCountry));
		}

		if (this.userCity != null) {
			parameters.add(new AdSpec.Parameter("gcs", this.userCity));
		}

		if (this.contents != null) {
			parameters.add(new AdSpec.Parameter("contents", this.contents));
		}

		return parameters;
	}

	/**
	 * Gets the city's location, or null.
	 * 
	 * @return location
	 */
	public String getUserCity() {
		return userCity;
	}

	/**
	 * Gets the user's country, or null.
	 * 
	 * @return name
	 */
	public String getUserCountry() {
		return userCountry;
	}

	/**
	 * Sets the page contents
	 * 
	 * @param content
	 * @return an AdSense component
	 */
	public ExtendedAdSenseSpec setContents(String content) {
		// Returns this, so calls can chain as ConfigFetchTask does. A null content adds no
		// contents parameter.
		this.contents = content;
		return this;
	}

	/**
	 * @param userCity
	 * @return the component
	 */
	public ExtendedAdSenseSpec setUserCity(String userCity) {
		this.userCity = userCity;
		return this;
	}

	/**
	 * @param userCountry
	 * @return the component
	 */
	public ExtendedAdSenseSpec setUserCountry(String userCountry) {
		this.userCountry = userCountry;
		return this;
	}

}
