// Replacement for Firebase's options (Firebase is not served): see README.
package com.google.firebase;

/**
 * The settings that identify a Firebase project and app, as the builder was given them.
 */
public final class FirebaseOptions {
	/**
	 * This stub builds options with no checks, unlike Firebase, whose build rejects options
	 * without an application id set.
	 */
	private final String apiKey;
	private final String applicationId;
	private final String databaseUrl;
	private final String projectId;
	private final String storageBucket;

	private FirebaseOptions(Builder builder) {
		apiKey = builder.apiKey;
		applicationId = builder.applicationId;
		databaseUrl = builder.databaseUrl;
		projectId = builder.projectId;
		storageBucket = builder.storageBucket;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getDatabaseUrl() {
		return databaseUrl;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getStorageBucket() {
		return storageBucket;
	}

	public static final class Builder {
		private String apiKey;
		private String applicationId;
		private String databaseUrl;
		private String projectId;
		private String storageBucket;

		public Builder setApiKey(String apiKey) {
			this.apiKey = apiKey;
			return this;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Builder setDatabaseUrl(String databaseUrl) {
			this.databaseUrl = databaseUrl;
			return this;
		}

		public Builder setProjectId(String projectId) {
			this.projectId = projectId;
			return this;
		}

		public Builder setStorageBucket(String storageBucket) {
			this.storageBucket = storageBucket;
			return this;
		}

		public FirebaseOptions build() {
			return new FirebaseOptions(this);
		}
	}
}
