// Stand-in for the ad library's AdRequest, which is not to be had here: it only keeps what was asked for.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";
	private final Set<String> keywords, testDevices;
	private final Location location;

	private AdRequest(Builder builder) {
		keywords = builder.keywords;
		testDevices = builder.testDevices;
		location = builder.location;
	}

	public Set<String> getKeywords() {
		return keywords;
	}

	public Set<String> getTestDevices() {
		return testDevices;
	}

	public Location getLocation() {
		return location;
	}

	public static final class Builder {
		private final Set<String> keywords = new LinkedHashSet<>(), testDevices = new LinkedHashSet<>();
		private Location location;

		public Builder addKeyword(String keyword) {
			keywords.add(keyword);
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
