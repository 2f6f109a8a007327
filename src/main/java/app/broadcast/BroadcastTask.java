/*
 * Processes one broadcast server message on a Runnable: parses the numeric code text into an id,
 * then sends the message either to the handler's private-request path or through a chain of id
 * branches. Most branches call into handler.broadcastView, handler.activity or static helpers of
 * BroadcastMessageHandler, often after building a ChatMessage2 from the same sender fields with
 * createMessage. After dispatch succeeds, tagged counters in data are copied into the broadcast
 * model and the counts are refreshed, but only while the view and activity are still alive. Every
 * failure goes to ErrorReporter, and a failure in parsing or dispatch ends run before the counter
 * update.
 */
package app.broadcast;

import com.mobile.android.eris.R;
import com.mobile.eris.model.ChatMessage2;

import app.base2.SessionState;
import app.broadcast.conference.ConferenceManager;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.game.WordGameController;
import app.broadcast2.BroadcastController;
import app.dialogs.DialogManager;
import app.ui.CallbackDispatcher;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

/**
 * An immutable holder of one message's fields, since every field is public final; all of the work
 * happens in run.
 */
public final class BroadcastTask implements Runnable {

    /**
     * Supplies broadcastView and activity, which every branch and the final counter update read
     * without their own null checks.
     */
    public final BroadcastMessageHandler handler;
    /**
     * The message id as text, parsed into an int at the start of run.
     */
    public final String code;
    /**
     * A tag-formatted payload that is read with UiUtils.getTag using keys such as "<blc>" or
     * "<bgf>", both in branches and in the trailing counter update.
     */
    public final String data;
    public final Long roomId;
    public final Long userId;
    public final String displayName;
    /**
     * A per-message argument, often the literal "true" or a pipe-separated list whose first part
     * is a flag.
     */
    public final String content;
    public final String image;

    /**
     * Assigns the fields without checks, so any of them may be null; run validates only code
     * before it dispatches.
     */
    public BroadcastTask(BroadcastMessageHandler handler, String code, String data, Long roomId, Long userId, Long subBroadcastId, String displayName, String content, String image) {
        this.handler = handler;
        this.code = code;
        this.data = data;
        this.roomId = roomId;
        this.userId = userId;
        this.displayName = displayName;
        this.content = content;
        this.image = image;
    }

    @Override
    public final void run() {
        // Assigned only inside the try, which is sound because the catch always returns.
        int messageId;
        try {
            // The tracking event is recorded before the code is validated, so it counts even
            // messages that are rejected next.
            UiUtils.trackEvent(193);
            final String code = this.code;
            // A code that UiUtils.isEmpty rejects ends run silently, with nothing reported and no
            // counter update.
            if (UiUtils.isEmpty(code)) return;
            // Non-numeric text such as "4x1" throws NumberFormatException here, which is reported,
            // and run ends.
            messageId = Integer.parseInt(code);
        } catch (Exception e) {
            ErrorReporter.instance.report(e);
            return;
        }

        final String data = this.data;
        final Long roomId = this.roomId;
        final Long userId = this.userId;
        final BroadcastMessageHandler handler = this.handler;

        // private request events are handled entirely by the handler
        if (messageId == 413
                || messageId == 414
                || messageId == 415
                || messageId == 416) {
            try {
                // The id is passed along so the handler can tell the four request ids apart; an
                // exception here also skips the trailing counter update.
                handler.handlePrivateRequest(data, roomId, userId, displayName, content, image, messageId);
            } catch (Exception e) {
                ErrorReporter.instance.report(e);
                return;
            }
        } else {

            final String content = this.content;

            try {

                // The ids are compared in sequence and the first match wins; an id not listed
                // falls through to the final else, which parses content instead.
                if (messageId == 419) {
                    BroadcastMessageHandler.showViewersError(handler, content);

                } else if (messageId == 422) {
                    BroadcastMessageHandler.showDiamondSendersError(handler, content);

                } else if (messageId == 423) {
                    BroadcastMessageHandler.showLoverError(handler, content);

                } else if (messageId == 420) {
                    // 420 and 421 differ only in the boolean given to applyModeratorUpdate; in
                    // both, the moderator list is refreshed from data before the update is
                    // applied.
                    final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                    BroadcastMessageHandler.updateModeratorList(handler, data);
                    BroadcastMessageHandler.applyModeratorUpdate(handler, message, true);

                } else if (messageId == 421) {
                    final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                    BroadcastMessageHandler.updateModeratorList(handler, data);
                    BroadcastMessageHandler.applyModeratorUpdate(handler, message, false);

                } else if (messageId == 441) {
                    final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                    message.markDisplayed();
                    final String cv = content;
                    // Only the exact string "true" selects the private text; null, "TRUE" or any
                    // other value selects the public one, and the same flag and text are passed to
                    // updateFavoriteIcon.
                    final boolean isPrivate = "true".equals(cv);
                    final String msgText;
                    if (isPrivate) {
                        msgText = UiUtils.getString(R.string.broadcast_streamconversion_private_result);
                    } else {
                        msgText = UiUtils.getString(R.string.broadcast_streamconversion_public_result);
                    }
                    message.setMessageText(msgText);

                    handler.broadcastView.addMessage(message, true, false);
                    handler.broadcastView.updateFavoriteIcon(msgText, isPrivate);

                } else if (messageId == 449) {
                    final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                    message.markDisplayed();

                    // The flag comes from a "<secured>" tag inside content, not data, and anything
                    // other than "true" counts as disabled; audio state is synced before the
                    // notice is added.
                    final boolean isSecured = "true".equals(UiUtils.getTag(content, "<secured>"));

                    if (isSecured) {
                        message.setMessageText(UiUtils.getString(R.string.broadcast_secured_enabled));
                    } else {
                        message.setMessageText(UiUtils.getString(R.string.broadcast_secured_disabled));
                    }

                    handler.broadcastView.syncAudioState(isSecured);

                    handler.broadcastView.addMessage(message, true, false);

                } else if (messageId == 443) {
                    final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                    // A message is still built here, although only content is passed to
                    // handleHistory.
                    BroadcastMessageHandler.handleHistory(handler, content);

                } else if (messageId == 435) {
                    final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                    message.markDisplayed();
                    // The sender's name from the built message is the format argument of the
                    // roulette text.
                    message.setMessageText(UiUtils.getString(R.string.broadcast_roulette_entitled_public, message.getName()));

                    handler.broadcastView.addMessage(message, true, false);

                } else if (messageId == 426) {
                    final Long userId0 = userId;
                    final String name = displayName;
                    handler.broadcastView.handleRemoveMember(userId0, name, content);
                    
                } else if (messageId == 403) {
                    // Empty content adds nothing; this is also the only branch that passes true as
                    // the third argument of addMessage.
                    if (!UiUtils.isEmpty(content)) {
                        final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                        handler.broadcastView.addMessage(message, true, true);
                    }

                } else if (messageId == 402) {
                    // Teardown for a leaving participant: the viewer list is updated, moderators
                    // and top diamond senders are refreshed from data, then the member view and
                    // the streaming flag are cleared.
                    handler.broadcastView.getViewerList().handleParticipantLeft(false, userId, null, false);
                    BroadcastMessageHandler.updateModeratorList(handler, data);
                    BroadcastMessageHandler.updateTopDiamondSenders(handler, data);
                    handler.broadcastView.removeMemberView(userId);
                    handler.broadcastView.setParticipantStreaming(userId, false);

                } else if (messageId == 410) {
                    // Unlike 402, this passes true and the content to handleParticipantLeft and
                    // touches nothing else.
                    handler.broadcastView.getViewerList().handleParticipantLeft(true, userId, content, false);

                } else if (messageId == 405) {
                    final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                    message.setMessageText(UiUtils.getString(R.string.broadcast_camera_request_recv));
                    message.markDisplayed();
                    
                    // With a pipe, only the first part is the flag, so "true|12" gives true and
                    // "false|12" gives false; without one, the whole content is compared.
                    if (content != null && content.contains("|")) {
                    	final String[] parts = content.split("\\|");
                    	message.setCamRequest("true".equals(parts[0]));
                    } else {
                        message.setCamRequest("true".equals(content));
                    }
                    
                    // While streaming, the request goes only into the connection's queue and is
                    // neither stored in camRequests nor shown in chat; otherwise it is handled
                    // only when a viewer list exists.
                    if (handler.broadcastView.getConnection().isStreamingNow()) {
                        handler.broadcastView.getConnection().enqueue(message);
                    } else if (handler.broadcastView.getViewerList() != null) {
                    	// A requester who is already joined is first made to leave the stream.
                    	if (handler.broadcastView.getViewerList().isParticipantJoined(message.getUserId())) {
                    		handler.broadcastView.getViewerList().leaveStream(message.getUserId(), handler.broadcastView.isHost());
						}
                    	// Matching entries are removed before the add, so the new request replaces
                    	// them, and then the request count is refreshed.
                    	BroadcastMessageHandler.removeMatchingViewers(handler.broadcastView.camRequests, message);
                    	handler.broadcastView.camRequests.add(message);
                    	handler.broadcastView.updateCamRequestCount();
                        handler.broadcastView.addMessage(message, true, false);
                    }
                    
                } else if (messageId == 406) {
                    // Undoes 405 for this sender: drops the entry from camRequests, refreshes the
                    // count and, while streaming, removes it from the connection queue.
                    handler.broadcastView.removeFromList(handler.broadcastView.camRequests, userId, false);
                    handler.broadcastView.updateCamRequestCount();
                    if (handler.broadcastView.getConnection().isStreamingNow()) {
                    	handler.broadcastView.getConnection().removeEntry(userId);
                    }                                    
                    
                } else if (messageId == 407) {
                    handler.activity.showSnackBar(R.string.broadcast_camera_reject_msg);
                    
                    // count records which of 407 and 408 arrived last, and the 408 branch checks
                    // it.
                    handler.broadcastView.count = 407;
                    handler.broadcastView.updateAddCameraIcon(false);
                } else if (messageId == 408) {
                	// Repeated 408 messages act only once, until a 407 sets count back and lets
                	// the next 408 through.
                	if (handler.broadcastView.count != 408) {
                	    handler.broadcastView.count = 408;
                	    handler.broadcastView.updateAddCameraIcon(false);
                	    
                	    final boolean showCallback;
                	    // The flag is parsed exactly as in 405: the first pipe part, or else the
                	    // whole content.
                	    if (content != null && content.contains("|")) {
                	    	final String[] parts = content.split("\\|");
                	    	showCallback = "true".equals(parts[0]);
                	    } else {
                	        showCallback = "true".equals(content);
                	    }

                	    if (handler.broadcastView.broadcast != null) {
                	    	// The warning is shown only while a broadcast exists; its callback
                	    	// requests the camera only when the flag was "true".
                	    	DialogManager.instance.showBroadcastWarning(handler.activity, false, null, false, d -> { if (showCallback) handler.broadcastView.requestCamera(true); });
                	    }            
                	}                    
                } else if (messageId == 409) {
                    final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);

                    // Stays null when content has no pipe, which lets every receiver handle the
                    // join below.
                    Long grantedUserId = null;
                    
                    // Example: "true|42|150|rose|xyz" gives cam request true, granted id 42,
                    // diamonds 150, gift name "rose" and extra decoded from "xyz"; a non-numeric
                    // second or third part throws, which is reported, and run ends.
                    if (content != null && content.contains("|")) {
                    	final String[] parts = content.split("\\|");
                    	message.setCamRequest("true".equals(parts[0]));
                        grantedUserId = Long.parseLong(parts[1]);
                        
                        if (parts.length >= 3) {
                        	if (!UiUtils.isEmpty(parts[2])) {
                        		message.setDiamonds(Long.parseLong(parts[2]));
                        	}
                        }  
                        
                        if (parts.length >= 4) {
                        	if (!UiUtils.isEmpty(parts[3])) {
                        		message.setGiftName(parts[3]);
							}
                        }   
                        
                        // Without a nonempty fifth part, extra falls back to the sender's id as
                        // text.
                        if (parts.length >= 5 && !UiUtils.isEmpty(parts[4])) {
                        	message.setExtra(UiUtils.decodeText(parts[4]));
                        } else {
                        	message.setExtra(String.valueOf(userId));
                        }
                    } else {
                        message.setCamRequest("true".equals(content));
                    }

                    if (handler.broadcastView.broadcast != null) {
                        // The join is handled only when a broadcast exists and either no id was
                        // granted or the granted id is the logged-in account's.
                        if (grantedUserId == null || grantedUserId.equals(SessionState.DEFAULT.account.getUserId())) {
                            handler.broadcastView.getViewerList().handleJoinMessage(message, content);
                        }
                    }

                } else if (messageId == 442) {
                    // The raw content and the sender id are passed to the connection; 445 does the
                    // same with the conference manager.
                    handler.broadcastView.getConnection().onMessage(content, userId);
                    
                } else if (messageId == 445) {
                	final ConferenceManager manager = handler.broadcastView.getRequestManager();
                	manager.handleSignalMessage(content, userId);
                	
				} else if (messageId == 448) {
					final BroadcastController controller = handler.broadcastView.getFaceMaskHelper();
					final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
					// The reaction content is queued together with a message built from the sender
					// fields.
					controller.enqueueReaction(message, content);

				} else if (messageId == 446) {
					final WordGameController state = handler.broadcastView.getPrivateRequestHelper().getState();
					final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
					// The word game state and the action helper of 447 both come from
					// getPrivateRequestHelper.
					state.handleServerMessage(message, content);

				} else if (messageId == 447) {
					final GameBroadcastController helper = handler.broadcastView.getPrivateRequestHelper();
					final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
					helper.handleAction(message, content);

				} else if (messageId == 450) {
					// the host's battle (<vs>: status updates, diamonds moved to the winner)
					handler.broadcastView.getGiftTally().handleVsMessage(content);

				} else if (messageId == 411) {
					final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
					handler.broadcastView.handleBlock(message);

				} else if (messageId == 444) {
					final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
					handler.broadcastView.unblockUser(message);
					
				} else if (messageId == 417) {
					final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
					handler.broadcastView.handleKickOut(message);

				} else if (messageId == 432) {
					final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
					handler.broadcastView.handleAdminSuspend(message);

				} else if (messageId == 418) {
					final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
					handler.broadcastView.handleFollow(message);

				} else if (messageId == 430) {
				    // 430, 439 and 440 pass raw content, and 440 also passes data, without
				    // building a message.
				    handler.broadcastView.handleStatusMessage(content);

				} else if (messageId == 436) {
					final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
					handler.broadcastView.processBroadcastMessage(message, content);

				} else if (messageId == 437) {
					final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
					handler.broadcastView.sendCommandResponse(message, content);

				} else if (messageId == 438) {
					final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
					handler.broadcastView.handleBroadcastMessage(message, content);

				} else if (messageId == 439) {
				    handler.broadcastView.updateClosedState(content);

				} else if (messageId == 440) {
                    handler.broadcastView.handleSrsMessage(data, content);

				} else if (messageId == 433) {
                    final ChatMessage2 giftMessage = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                    handler.broadcastView.handleGiftMessage(giftMessage, content);
                    
                } else if (messageId == 434) {
                    final ChatMessage2 noticeMsg = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                    handler.broadcastView.showRouletteMessage(noticeMsg, content);

				} else if (messageId == 425) {
                    // nothing to do for this code

                } else if (messageId == 451) {
                    final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                    handler.broadcastView.onChatHistoryCleared(message);
                } else if (messageId == 456) {
                    final ChatMessage2 stickerMessage = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                    handler.broadcastView.getEmoticonGrid().getContactQueue().enqueueSent(stickerMessage, content);
                } else if (messageId == 457) {
                    final ChatMessage2 stickerMessage = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
                    handler.broadcastView.getEmoticonGrid().getContactQueue().showInvitationReply(stickerMessage, content);
                } else if (messageId == 455) {
                    // Unlike the own-join path of 401, the announcement value is passed on without
                    // an emptiness check.
                    final String vt = UiUtils.getTag(data, "<an_data>");
                    handler.broadcastView.showAnnouncement(vt);
				} else if (messageId == 401) {
					final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);

					// Only content exactly equal to "L-" plus the sender id clears register:
					// sender 42 with "L-42" gives false, while empty content or "L-7" gives true.
					final boolean register;
					if (!UiUtils.isEmpty(content)) {
						if (content.equals("L-" + userId)) {
							register = false;
						} else {
							register = true;
						}
					} else {
						register = true;
					}

					if (register) {
						// The join notice is added only while fewer than 5 viewers are counted;
						// broadcast is read here without a null check.
						if (handler.broadcastView.broadcast.getViewerCount() < 5) {
							message.setMessageText(UiUtils.getString(R.string.broadcast_member_justjoined));
							message.markDisplayed();
							handler.broadcastView.addMessage(message, true, false);
						}
					}

					// The state-restoring block runs only when the sender is the logged-in
					// account, and it reads its settings from tags in data.
					if (SessionState.DEFAULT.account.getUserId().equals(userId)) {
						handler.broadcastView.displayName = UiUtils.getTag(data, "<bgf>");
						handler.broadcastView.markInfoHidden();

						final String bsc = UiUtils.getTag(data, "<bsc>");
						if (!UiUtils.isEmpty(bsc)) {
							// A non-numeric "<bsc>" value throws, which is reported, and run ends
							// before the rest of this branch.
							handler.broadcastView.showStatus(Integer.parseInt(bsc));
						}

						if ("true".equals(UiUtils.getTag(data, "<bnm>"))) {
							handler.broadcastView.getConnection().applyState(true, false, new CallbackDispatcher(this, 17));
						}

						if ("true".equals(UiUtils.getTag(data, "<bao>"))) {
							handler.broadcastView.updateAudioState(true);
						}

						if ("true".equals(UiUtils.getTag(data, "<bco>"))) {
							final boolean hostMuted = "true".equals(UiUtils.getTag(data, "<bco_host_muted>"));
							handler.broadcastView.broadcast.setMuted(hostMuted);

							// Stays 0 when "<bco_seats>" is absent or empty.
							int seatCount = 0;

							final String numberOfSeats = UiUtils.getTag(data, "<bco_seats>");
							if (!UiUtils.isEmpty(numberOfSeats)) {
								seatCount = Integer.parseInt(numberOfSeats);
							}

							final ConferenceManager manager = handler.broadcastView.getRequestManager();
							// a conference has at least two seats
		                    manager.seatCount = seatCount < 2 ? 2 : seatCount;
							// With the tag absent the stored count becomes 2, and with "6" it
							// stays 6; refreshConference runs only after the seat count is stored.
							handler.broadcastView.getRequestManager().refreshConference();
						}

						final String vt = UiUtils.getTag(data, "<an_data>");
						if (!UiUtils.isEmpty(vt)) {
							handler.broadcastView.showAnnouncement(vt);
						}

						// Here history comes from data, whereas 443 passes content.
						BroadcastMessageHandler.handleHistory(handler, data);
					}
					
					// Runs for every joining sender, not only for the local account.
					handler.broadcastView.checkMember(message);

                    final String invite = UiUtils.getTag(data, "<inv_pr>");
                    // Checked only for null, not with isEmpty like the other tags.
                    if (invite != null) {
                        handler.broadcastView.getEmoticonGrid().getContactQueue().enqueueJoin(message, invite);
                    }                    

					BroadcastMessageHandler.updateModeratorList(handler, data);
					BroadcastMessageHandler.updateTopDiamondSenders(handler, data);
					
					// The favorite update follows register, so it is skipped when content was "L-"
					// plus the sender id.
					if (register) {
                        BroadcastMessageHandler.handleFavoriteUpdate(handler, data, message);						
					}
						
					// Mirrors 402, which sets the same flag to false.
					handler.broadcastView.setParticipantStreaming(userId, true);

				} else {
					// Unlisted ids are told apart by the leading id parsed from content: 1 shows
					// the second part as a notice and 2 shows a gift message, while any other
					// value does nothing here but still reaches the counter update.
					final String subCode = content;
					final int id = BroadcastMessageHandler.parseLeadingId(handler, subCode);
					if (id == 1) {
						final String notice = BroadcastMessageHandler.parseSecondPart(handler, subCode);
						BroadcastChatController.showMessage(handler.activity, notice, 4);
					} else if (id == 2) {
						final ChatMessage2 message = handler.broadcastView.createMessage(data, roomId, userId, image, displayName, content);
						// The substring tests run in order, so content holding both "thumbsup" and
						// "puzzle_gift" gets the thumbs-up text.
						if (content != null && content.contains("thumbsup")) {
							message.setMessageText(UiUtils.getString(R.string.broadcast_thumbsup_received));
						} else if (content != null && content.contains("nextmatch_gift")) {
							message.setMessageText(UiUtils.getString(R.string.nextmatch_part1_title) + " "
									+ UiUtils.getString(R.string.nextmatch_part2_title));
						} else if (content != null && (content.contains("wordgame_gift") || content.contains("puzzle_gift"))) {
							message.setMessageText(UiUtils.getString(R.string.broadcast_wordgame_looser_gift));
						} else {
							message.setMessageText(UiUtils.getString(R.string.broadcast_gift_received));
						}
						message.markDisplayed();
						handler.broadcastView.applyGift(message, content);
						// When the gift comes from the local account, the view's displayName is
						// taken from the message.
						if (SessionState.DEFAULT.account.getUserId().equals(userId)) {
							handler.broadcastView.displayName = message.getDisplayName();
						}
						handler.broadcastView.addMessage(message, true, false);
						BroadcastMessageHandler.updateTopDiamondSenders(handler, data);
					}
				}
			} catch (Exception e) {
                ErrorReporter.instance.report(e);
                return;
            }
        }

		try {
			// The counter update is skipped once the view or activity is gone or the activity is
			// finishing; these checks come only after dispatch.
			if (handler.broadcastView == null || handler.activity == null || handler.activity.isFinishing()) {
				return;
			}

			// Each tag is optional and empty values are skipped; for example "<bvc>" with "120"
			// sets the viewer count to 120, while a non-numeric value throws, skips the tags after
			// it and is reported below.
			final String bal = UiUtils.getTag(data, "<blc>");
			if (!UiUtils.isEmpty(bal)) {
				handler.broadcastView.broadcast.setDiamonds(Integer.parseInt(bal));
			}
			final String vc = UiUtils.getTag(data, "<bvc>");
            if (!UiUtils.isEmpty(vc)) {
                handler.broadcastView.broadcast.setViewerCount(Integer.parseInt(vc));
            }
            final String dc = UiUtils.getTag(data, "<bdc>");
            if (!UiUtils.isEmpty(dc)) {
                handler.broadcastView.broadcast.setDiamondCount(Integer.parseInt(dc));
            }
            final String cc = UiUtils.getTag(data, "<bcoi>");
            if (!UiUtils.isEmpty(cc)) {
                // The raw "<bcoi>" value is passed to applyStreamFlags without being parsed.
                BroadcastPanel.applyStreamFlags(handler.broadcastView.broadcast.getBroadcaster(), cc);
            }

			// Runs after every successful dispatch, even when none of the tags are present.
			handler.broadcastView.updateCounts();
		} catch (Exception e1) {
			ErrorReporter.instance.report(e1);
		}
	}
}
