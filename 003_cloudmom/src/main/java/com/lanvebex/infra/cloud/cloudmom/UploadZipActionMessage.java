/*
 * Carries the nine string parameters of an upload-zip action inside a JMS MapMessage, each stored
 * under the name of a constant of a private enum. The session constructor writes all nine onto a
 * new message, while the MapMessage constructor and deserialize wrap a message that was already
 * received. Each getter reads one key back from _mapMessage and casts it to String.
 */
package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

public class UploadZipActionMessage extends
		com.lanvebex.infra.cloud.cloudmom.ActionMessage {

	/**
	 * The constant names are the wire keys, so renaming one, including podBuilderRscNAme as it is
	 * spelled, changes the key and stops these getters from finding values written under the old
	 * name.
	 */
	private static enum UploadZipActionMessageParameters{
		clusterId, region, vendor, podDefRelease,
		uploadRoot, podBuilderRscNAme, cloudId, s3CloudId, sender
	};

	public UploadZipActionMessage(MapMessage mapMessage) throws MOMException {
		super(mapMessage);
	}

	public UploadZipActionMessage(
			Session session,
			String clusterId, String region, String vendor, String podDefRelease,
			String uploadRoot, String podBuilderRscNAme, String cloudId, String s3CloudId, String sender
	)
			throws MOMException {

		// The parent is built from the session first, so a message exists before any setParameter
		// call writes to it.
		super(session);
		setParameter(UploadZipActionMessageParameters.clusterId.name(), clusterId);
		setParameter(UploadZipActionMessageParameters.region.name(), region);
		setParameter(UploadZipActionMessageParameters.vendor.name(), vendor);
		setParameter(UploadZipActionMessageParameters.podDefRelease.name(), podDefRelease);
		setParameter(UploadZipActionMessageParameters.uploadRoot.name(), uploadRoot);
		setParameter(UploadZipActionMessageParameters.podBuilderRscNAme.name(), podBuilderRscNAme);
		setParameter(UploadZipActionMessageParameters.cloudId.name(), cloudId);
		setParameter(UploadZipActionMessageParameters.s3CloudId.name(), s3CloudId);
		setParameter(UploadZipActionMessageParameters.sender.name(), sender);

	}

	/**
	 * Static factory that does the same as the MapMessage constructor, for callers that read a
	 * received message.
	 */
	static public UploadZipActionMessage deserialize(MapMessage mapMessage)
			throws MOMException {

		return new UploadZipActionMessage(mapMessage);
	}

	/**
	 * Every getter casts to String, so a value of another type stored under the same key throws
	 * ClassCastException.
	 */
	public String getClusterId() throws MOMException {
		return (String) getParameter(_mapMessage,UploadZipActionMessageParameters.clusterId.name());
	}

	public String getRegion() throws MOMException {
		return (String) getParameter(_mapMessage,UploadZipActionMessageParameters.region.name());
	}

	public String getVendor() throws MOMException {
		return (String) getParameter(_mapMessage,UploadZipActionMessageParameters.vendor.name());
	}

	public String getPodDefRelease() throws MOMException {
		return (String) getParameter(_mapMessage,UploadZipActionMessageParameters.podDefRelease.name());
	}

	public String getUploadRoot() throws MOMException {
		return (String) getParameter(_mapMessage,UploadZipActionMessageParameters.uploadRoot.name());
	}

	public String getPodBuilderRscNAme() throws MOMException {
		return (String) getParameter(_mapMessage,UploadZipActionMessageParameters.podBuilderRscNAme.name());
	}

	public String getCloudId() throws MOMException {
		return (String) getParameter(_mapMessage,UploadZipActionMessageParameters.cloudId.name());
	}

	public String getS3CloudId() throws MOMException {
		return (String) getParameter(_mapMessage,UploadZipActionMessageParameters.s3CloudId.name());
	}

	public String getSender() throws MOMException {
		return (String) getParameter(_mapMessage,UploadZipActionMessageParameters.sender.name());
	}
}
