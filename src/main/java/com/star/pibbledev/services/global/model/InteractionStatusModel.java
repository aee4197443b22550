/*
 * Relationship flags with another user, including friend requests in each direction.
 */
package com.star.pibbledev.services.global.model;

public class InteractionStatusModel {
	public boolean isMuted;
	public boolean isFollowing;
	public boolean isFriend;
	public boolean outboundFriendRequested;
	public boolean inboundFriendRequested;
}
