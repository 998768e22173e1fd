/*
 * Turns each incoming group chat stanza into a stored ChatMessage. The body-type extension picks
 * the message type and which fields to copy; when the encode flag is "1", each field is decrypted
 * with the default AES key and also written back onto the stanza. Ids, send time, the group name
 * from the from address, this user's name from the to address, and a sender check on the
 * comma-separated more-msg field are then filled in. Non-image types are inserted (recalls instead
 * update the stored row) and posted on the EventBus. Image messages are downloaded asynchronously
 * before or while being saved.
 */
package app.chat.invite;

import com.zentaria.dallas_core.smack.SmackExt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.bean.LanguageTypeBeanCore;
import com.zentaria.dallas_core.util.msgutil.MessageType;

import app.common.BooleanConstants;
import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.common2.AppContextUtils;
import app.common2.BitmapUtils;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.log.DebugLog;
import app.prefs.AppPrefs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

import static com.zentaria.dallas_core.util.msgutil.MessageType.*;

/**
 * 监听 收到的消息
 */

public class MultiChatMessageListener implements MessageListener {

	public static String lastSender = "";

	@Override
	public void processMessage(Message message) {
		DebugLog.logDebugDefault("MultiChatMessageListener  :" + message.toString());
		DebugLog.logErrorDefault("smack========MultiChatMessageListener============" + message.toString());
		String from = message.getFrom();
		String to = message.getTo();
		DebugLog.logErrorDefault("smack========MultiChatMessageListener====from========" + from);

		// The to address must hold a run of letters, digits or underscores followed by '@'; for
		// example "emp_01@host/res" matches "emp_01@", and that match is reused further down as
		// this user's name.
		String regex = "[a-zA-Z0-9_]+@";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(to);

		// The branch is empty on purpose: find() is called for its side effect, since it keeps the
		// match state that group(0) reads later; without a match the stanza is dropped before any
		// parsing.
		if (matcher.find()) {

		} else {
			DebugLog.logErrorDefault("发送人格式不正确");
			return;
		}
		// Any exception thrown while building or saving the message is caught by the outer handler
		// at the end, which logs it and ends processing of this stanza.
		try {
			ChatMessage cmessage = null;

			// Each type branch follows one pattern: create the typed message, set read state, and
			// copy content. When the encode flag is "1", the same field is decrypted twice, once
			// for cmessage and once to overwrite the stanza, so stanza fields read later hold
			// plaintext.
			if ("0".equals(SmackExt.getBodyType(message))) {// 文本
				cmessage = new ChatMessage(MESSAGE_TYPE_TEXT.value(), false);
				cmessage.setRead(true);
				cmessage.setNotifyStatus(SmackExt.getNotifyStatus(message));


				if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));//加密 解密
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("1".equals(SmackExt.getBodyType(message))) {// 文件
				cmessage = new ChatMessage(MESSAGE_TYPE_FILE.value(), false);
				cmessage.setRead(true);


				if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					cmessage.setFileBody(AesCipher.decryptWithDefaultKey(SmackExt.getFileBody(message)));

					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
					SmackExt.setFileBody(message, AesCipher.decryptWithDefaultKey(SmackExt.getFileBody(message)));
				} else {
					cmessage.setContent(message.getBody());
					cmessage.setFileBody(SmackExt.getFileBody(message));
				}
			} else if ("2".equals(SmackExt.getBodyType(message))) {// 图片
				cmessage = new ChatMessage(MESSAGE_TYPE_IMAGE.value(), false);
				cmessage.setRead(true);

				if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(SmackExt.getImgBody(message)));
					cmessage.setPicCompress(AesCipher.decryptWithDefaultKey(SmackExt.getImgCompress(message)));

					SmackExt.setImgBody(message, AesCipher.decryptWithDefaultKey(SmackExt.getImgBody(message)));
					SmackExt.setImgCompress(message, AesCipher.decryptWithDefaultKey(SmackExt.getImgCompress(message)));
				} else {
					cmessage.setContent(SmackExt.getImgBody(message));
					cmessage.setPicCompress(SmackExt.getImgCompress(message));
				}
			} else if ("3".equals(SmackExt.getBodyType(message))) {// 语音
				cmessage = new ChatMessage(MESSAGE_TYPE_VOICE.value(), false);
				// Voice is the only type that starts as unread; every other branch sets read to
				// true.
				cmessage.setRead(false);
				cmessage.setVoiceTime(SmackExt.getTime(message));

				// A missing walkie-talkie value is stored as an empty string rather than null.
				if (SmackExt.getWalkieTalkie(message) != null) {
					cmessage.setWalkieTalkie(SmackExt.getWalkieTalkie(message));//1表示对讲
				} else {
					cmessage.setWalkieTalkie("");//默认非对讲
				}

				if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(SmackExt.getTimeBody(message)));
					SmackExt.setTimeBody(message, AesCipher.decryptWithDefaultKey(SmackExt.getTimeBody(message)));
				} else {
					cmessage.setContent(SmackExt.getTimeBody(message));
				}
			} else if ("4".equals(SmackExt.getBodyType(message))) {// 群消息通知
				cmessage = new ChatMessage(MESSAGE_TYPE_MULTI_NOTICE.value(), false);
				cmessage.setRead(true);

				if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("9".equals(SmackExt.getBodyType(message))) {// 撤回
				cmessage = new ChatMessage(MESSAGE_TYPE_BACK.value(), false);
				cmessage.setRead(true);

				if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("13".equals(SmackExt.getBodyType(message))) {// 转发网页
				cmessage = new ChatMessage(MESSAGE_TYPE_FORWARD_WEB.value(), false);
				cmessage.setRead(true);
				if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("14".equals(SmackExt.getBodyType(message))) {// more
				cmessage = new ChatMessage(MESSAGE_TYPE_MORE.value(), false);
				cmessage.setRead(true);
				if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("15".equals(SmackExt.getBodyType(message))) {// emotion
				cmessage = new ChatMessage(MESSAGE_TYPE_EMOTION.value(), false);
				cmessage.setRead(true);
				if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("16".equals(SmackExt.getBodyType(message))) {// call state
				cmessage = new ChatMessage(MESSAGE_TYPE_CALL_STATE.value(), false);
				cmessage.setRead(true);
				if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("21".equals(SmackExt.getBodyType(message))) {// WORD chain
				cmessage = new ChatMessage(MESSAGE_TYPE_WORD_CHAIN.value(), false);
				cmessage.setRead(true);
				if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("22".equals(SmackExt.getBodyType(message))) {// gif
				cmessage = new ChatMessage(MESSAGE_TYPE_GIF.value(), false);
				cmessage.setRead(true);
				if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
					// The gif content comes from the image-body field, and its decrypted value is
					// written onto the stanza's plain body.
					cmessage.setContent(AesCipher.decryptWithDefaultKey(SmackExt.getImgBody(message)));
					message.setBody(AesCipher.decryptWithDefaultKey(SmackExt.getImgBody(message)));
				} else {
					cmessage.setContent(SmackExt.getImgBody(message));
				}
			} else {
				// Any other body type, including a missing one (equals on null is false), returns
				// without storing anything.
				return;
			}
			// Fields shared by all types: the stanza id becomes the message id, and line status
			// "1" and message status "2" are fixed for every received message. The raw send time
			// is kept alongside its local-time form.
			cmessage.setId(message.getStanzaId());
			cmessage.setMsgContent(message.toString());
			cmessage.setMsgLineStatus("1");
			cmessage.setMsgStatus("2");
			cmessage.setmSendTime(SmackExt.getSendTime(message));
			cmessage.setDatetime(DateUtils.formatIsoToLocal(SmackExt.getSendTime(message)));

			String[] arr = from.split("/");
			String groupUserName = arr[0];
			// The own employee number is lowercased, and the comparisons below are
			// case-insensitive as well.
			String meUsername = AppPrefs.getEmpNo().toLowerCase();

			if (arr.length > 1) {
				// 取 to 中 @ 之前的部分作为自己的用户名
				String friendUsername2 = matcher.group(0);
				// Drops the trailing '@' from the earlier match, so "emp_01@" becomes "emp_01".
				String newStr = friendUsername2.substring(0, friendUsername2.length() - 1);

				DebugLog.logErrorDefault("smack========MultiChatMessageListener====groupUserName========" + groupUserName.substring(0, groupUserName.indexOf("@")));

				cmessage.setFriendUsername(groupUserName.substring(0, groupUserName.indexOf("@")));
				cmessage.setMeUsername(newStr);

				cmessage.setMeNickname(meUsername);
				// 区分是自己发的还是好友发的
				String parts[] = SmackExt.getMoreMsg(message).split(",");

				// Index 0 of more-msg is compared with this user's name, index 1 is the nickname
				// and index 3 is a device tag. For example, "emp_01,Bob,x,glasses" with user
				// "emp_01" marks meSend and clears the nickname.
				if (parts.length >= 4) {
					cmessage.setFriendNickname(parts[1]);
					if (parts[0].equalsIgnoreCase(meUsername) && parts[3].equals("pc")) {
						cmessage.setMeSend(true);
					} else if (parts[0].equalsIgnoreCase(meUsername) && parts[3].equals("glasses")) {
						cmessage.setMeSend(true);
						cmessage.setFriendNickname("");
					} else if (parts[0].equalsIgnoreCase(meUsername) && parts[3].equals("app")) {
						// The app-tag case is decided only by the two BooleanConstants values. On
						// the else path, the row already stored with this id gets isServerResult
						// "1" and is updated, and the method returns without inserting a second
						// copy.
						if (!BooleanConstants.TRUE_BOXED && !BooleanConstants.FALSE_BOXED) {
							cmessage.setMeSend(true);
						} else {
							ChatMessage chatMessage = ChatQueries.findMessageByUserIds(cmessage.getMeUsername(), cmessage.getFriendUsername(), cmessage.getId());
							chatMessage.setIsServerResult("1");
							ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
							return;
						}
					}
				} else {
					// With fewer than four parts, the user's own messages are dropped entirely;
					// messages from others continue with no nickname set.
					if (meUsername.equalsIgnoreCase(parts[0])) {
						return;//过滤自己发的消息
					}
				}
			}
			cmessage.setMulti(true);

			if (!TextUtils.isEmpty(SmackExt.getJsonMsg(message))) {
				cmessage.setJsonMsg(SmackExt.getJsonMsg(message));
				DebugLog.logErrorDefault("smack========MultiChatMessageListener====content========" + SmackExt.getJsonMsg(message));
			}
			cmessage.setMoreMsg(SmackExt.getMoreMsg(message));
			DebugLog.logErrorDefault("smack========MultiChatMessageListener====content========" + cmessage.getContent());

			// Applies only to text whose notify status is "1". If no stored message has the same
			// send time, every message in this conversation is marked read.
			if ("0".equals(SmackExt.getBodyType(message))) {
				if (SmackExt.getNotifyStatus(message) != null && TextUtils.equals(SmackExt.getNotifyStatus(message), "1")) {
					//判断是否重复
					if (ChatQueries.findMessageBySendTime(cmessage) == null) {
						ChatQueries.markMessagesRead(cmessage.getMeUsername(), cmessage.getFriendUsername());
					}
				}
			}
			// Handles a group notice whose content starts with '{'. The content is parsed as JSON,
			// and its ChineseName is split on commas. A first part "14" with at least two parts
			// (e.g. "14,x") marks the conversation notified, and "15" marks it unnotified.
			if ("4".equals(SmackExt.getBodyType(message))) {
				if (cmessage.getContent().startsWith("{")) {
					LanguageTypeBeanCore JsonObject = com.alibaba.fastjson.JSON.parseObject(cmessage.getContent(), LanguageTypeBeanCore.class);
					String ChineseName = JsonObject.getChineseName();
					String[] parts = ChineseName.split(",");
					if (parts[0].equals("14") && parts.length >= 2) {
						ChatQueries.markMessagesNotified(cmessage.getMeUsername(), cmessage.getFriendUsername());
					} else if (parts[0].equals("15") && parts.length >= 2) {
						ChatQueries.markMessagesUnnotified(cmessage.getMeUsername(), cmessage.getFriendUsername());
					}
				}
			}
			// Covers every stored type except image "2", which is handled in the branch below.
			if ("0".equals(SmackExt.getBodyType(message)) || "3".equals(SmackExt.getBodyType(message)) || "1".equals(SmackExt.getBodyType(message))
					|| "4".equals(SmackExt.getBodyType(message)) || "9".equals(SmackExt.getBodyType(message))
					|| "13".equals(SmackExt.getBodyType(message)) || "14".equals(SmackExt.getBodyType(message)) || "15".equals(SmackExt.getBodyType(message)) || "16".equals(SmackExt.getBodyType(message))
					|| "21".equals(SmackExt.getBodyType(message)) || "22".equals(SmackExt.getBodyType(message))) {// 非图片消息
				// A recall looks up the stored message by send time and converts it to the recall
				// type only if it isn't one already, so a repeated recall causes no second update
				// or event. The event carries the new cmessage, not the stored row.
				if ("9".equals(SmackExt.getBodyType(message))) {
					ChatMessage chatMessage = ChatQueries.findMessageBySendTime(cmessage);
					if (chatMessage.getMessageType() != MessageType.MESSAGE_TYPE_BACK.value()) {
						chatMessage.setMessageType(MessageType.MESSAGE_TYPE_BACK.value());
						ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
						org.greenrobot.eventbus.EventBus.getDefault().post(cmessage);
					}
				} else {
					// 保存这个聊天记录
					long count = ChatServices.getInstance().getChatDatabase().insertMessage(cmessage);
					// The conversation record update and the event happen only when insertMessage
					// does not return -1, so a failed insert produces no event.
					if (count != -1) {
						// A walkie-talkie voice message ("1") is still inserted and posted, but
						// the conversation record is left unchanged.
						if ("3".equals(SmackExt.getBodyType(message)) && TextUtils.equals(SmackExt.getWalkieTalkie(message), "1")) {//对讲消息不刷新会话
						} else {
							ChatRecordHelper.updateExistingRecord(cmessage);
						}
						org.greenrobot.eventbus.EventBus.getDefault().post(cmessage);
					}
				}
			} else if ("2".equals(SmackExt.getBodyType(message))) {// 图片
				// Images are routed by the suffix of the compressed-image URL; any other suffix
				// stores nothing.
				if (SmackExt.getImgCompress(message).endsWith(".jpg") || SmackExt.getImgCompress(message).endsWith(".png") || SmackExt.getImgCompress(message).endsWith(".jpeg")) {
					// Downloads and decodes the compressed image on the io scheduler and emits the
					// result to a main-thread subscriber that ignores it. The save below does not
					// wait for this download.
					rx.Observable.<Bitmap>create(subscriber -> {
						Bitmap bitmap = null;
						// 取到空图片时重试，最多 5 次；出现异常则不再重试
						for (int i = 0; i < 5; i++) {
							try {
								DebugLog.logErrorDefault("smack===UploadImgs=====2----" + i);
								URL imgUrl = new URL(SmackExt.getImgCompress(message));
								String protocol = imgUrl.getProtocol();
								// Only http and https URLs are opened; any other protocol ends the
								// loop with a null bitmap.
								if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
									break;
								}
								try (InputStream in = imgUrl.openStream()) {
									bitmap = BitmapFactory.decodeStream(in);
								}
								if (bitmap != null) {
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}
						subscriber.onNext(bitmap);
						subscriber.onCompleted();
					})
							.subscribeOn(rx.schedulers.Schedulers.io())
							.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(new rx.functions.Action1<Bitmap>() {
								@Override
								public void call(Bitmap bitmap) {
								}
							});

					// The insert runs on a new plain thread at the same time as the download. The
					// saved message holds only the URLs taken from the stanza.
					final ChatMessage messageCopy = cmessage;
					new Thread(new Runnable() {
						@Override
						public void run() {
							long count = ChatServices.getInstance().getChatDatabase().insertMessage(messageCopy);
							if (count != -1) {
								ChatRecordHelper.updateExistingRecord(messageCopy);

								org.greenrobot.eventbus.EventBus.getDefault().post(messageCopy);
							}
						}
					}).start();
				} else if (SmackExt.getImgCompress(message).endsWith(".xxta")) {
					// For the ".xxta" suffix, the file is fetched with an async OkHttp call. The
					// message is saved on both failure and success, but only on success can
					// picCompressBase be set.
					String compress = SmackExt.getImgCompress(message);
					OkHttpClient client = new OkHttpClient();
					Request.Builder builder = new Request.Builder();
					builder.url(compress); //添加url
					Call call = client.newCall(builder.build()); //创建Call 绑定请求信息
					final ChatMessage chatMessage = cmessage;
					call.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							//请求失败 回调此方法
							e.printStackTrace();
							// On failure, the message is inserted and posted without checking the
							// insert result and without a local image name.
							Log.i("DOWNLOAD", "download failed");
							// 保存这个聊天记录
							ChatServices.getInstance().getChatDatabase().insertMessage(chatMessage);
							ChatRecordHelper.updateExistingRecord(chatMessage);
							org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							//请求成功 完成请求时 回调此方法

							InputStream is = null;
							byte[] buf = new byte[2048];
							int len = 0;
							FileOutputStream fos = null;
							// 储存下载文件的目录
							String savePath = FileUtils2.getStoragePath();

							String name = null;
							try {
								// The local file name is the MD5 of the friend username plus the
								// local datetime, so messages with the same group and datetime
								// share one name.
								name = AppContextUtils.md5(chatMessage.getFriendUsername() + chatMessage.getDatetime());
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								is = response.body().byteStream();
								File file = new File(savePath, name);
								fos = new FileOutputStream(file);
								while ((len = is.read(buf)) != -1) {
									fos.write(buf, 0, len);
								}
								// The downloaded bytes are written to the file before the finally
								// block reads them back; any exception here only logs, and the
								// steps after it still run.
								fos.flush();

								//文件已经下载到指定的路径
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								try {
									if (is != null)
										is.close();
								} catch (IOException e) {
								}
								try {
									if (fos != null)
										fos.close();
								} catch (IOException e) {
								}
								//将下载解密的base64文件转成图片存储  再修改数据库中的文件内容
								try {
									// After both streams are closed, the downloaded file is read
									// back as base64 text, and the character at index 19 is
									// removed before decoding; for example, a 30-character string
									// becomes 29 characters.
									String compress_pic_b64 = FileUtils2.readFileText(FileUtils2.getStoragePath() + name);

									//base64 转成图片
									Bitmap bitmap = BitmapUtils.base64ToBitmap(compress_pic_b64.substring(0, 19) + compress_pic_b64.substring(20));
									// A decoded bitmap overwrites the same file as a JPEG at
									// quality 100, and only then does picCompressBase record the
									// file name. If decoding returns null, the message is saved
									// without it.
									if (bitmap != null) {
										File imageFile = new File(FileUtils2.getStoragePath() + name);
										try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(imageFile))) {
											bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
											os.flush();
										} catch (IOException e) {
											e.printStackTrace();
										}
										chatMessage.setPicCompressBase(name);
									}

									// 保存这个聊天记录
									ChatServices.getInstance().getChatDatabase().insertMessage(chatMessage);
									// Both success and failure end with the same insert, record
									// update and event steps, so the conversation list updates
									// either way.
									ChatRecordHelper.updateExistingRecord(chatMessage);
									org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		} catch (Exception e) {
			// Catches everything from the outer try, such as a failed decrypt, parse or lookup;
			// nothing is stored after the point where the exception was thrown.
			DebugLog.logException(MultiChatMessageListener.class, "发送的消息格式不正确", e);
		}
	}
}
