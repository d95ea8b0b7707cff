package com.ca.endevor.service;

import com.ca.endevor.model.Connection;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.core.Response;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A server answer read from its JSON: return code, reason code, messages, the reports by name
 * (their text) and the data records.
 */
public class ProcessedActionResponse extends ActionResponse {
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	private final JsonNode json;

	public ProcessedActionResponse(String json) throws JsonProcessingException {
		this(MAPPER.readTree(json));
	}

	/**
	 * Reads the body of an error response, which has the same form as any other answer.
	 */
	public ProcessedActionResponse(String json, Response errorResponse, Connection conn)
			throws JsonProcessingException {
		this(json);
	}

	private ProcessedActionResponse(JsonNode json) {
		super(json.path("returnCode").asText(), json.path("reasonCode").asText(null)); //$NON-NLS-1$ //$NON-NLS-2$
		this.json = json;
		json.path("messages").forEach(m -> messages.add(m.asText())); //$NON-NLS-1$
	}

	/**
	 * Returns the data records of the answer as beans of the given class.
	 */
	public <T> ArrayList<T> getProcessedData(Class<T> type) {
		ArrayList<T> result = new ArrayList<T>();
		json.path("data").forEach(record -> result.add(MAPPER.convertValue(record, type))); //$NON-NLS-1$
		return result;
	}

	public boolean isSuccess() {
		return Integer.parseInt(returnCode) <= 4;
	}

	public boolean isError() {
		return Integer.parseInt(returnCode) >= 8;
	}

	private String getC1MSGS1() {
		return json.path("reports").path("C1MSGS1").asText(null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes the C1MSGS1 report to a temporary file.
	 */
	public File getFileC1MSGS1() throws IOException {
		File file = File.createTempFile("C1MSGS1", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
		file.deleteOnExit();
		Files.writeString(file.toPath(), Objects.requireNonNull(getC1MSGS1(), "no C1MSGS1 report")); //$NON-NLS-1$
		return file;
	}

	/**
	 * Reads the element action's C1MSGS1 report, or gives null when the answer has none.
	 */
	public ElementReport scrapeReport() {
		String report = getC1MSGS1();
		return report == null ? null : new ElementReport(report);
	}

	/**
	 * What an element action's report states: the element's version and level, whether the server
	 * took up a synchronize request (it does when sync in place is installed), and whether sync in
	 * place is enabled.
	 */
	public static class ElementReport {
		private static final Pattern VVLL = Pattern.compile("\\bVVLL (\\d{4})\\b"); //$NON-NLS-1$
		private final String report;

		ElementReport(String report) {
			this.report = report;
		}

		public String getVvll() {
			Matcher matcher = VVLL.matcher(report);
			return matcher.find() ? matcher.group(1) : null;
		}

		public boolean isSynchronize() {
			return report.contains("SYNCHRONIZE REQUESTED"); //$NON-NLS-1$
		}

		public boolean isSyncFeatureEnabled() {
			return report.contains("SYNC IN PLACE FEATURE ENABLED"); //$NON-NLS-1$
		}
	}
}
