package app.chat.invite;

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

import l.a0;
import l.b0;
import l.d0;
import l.f_2;
import l.g_2;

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

		String regex = "[a-zA-Z0-9_]+@";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(to);

		if (matcher.find()) {

		} else {
			DebugLog.logErrorDefault("发送人格式不正确");
			return;
		}
		try {
			ChatMessage cmessage = null;

			if ("0".equals(message.getBodyType())) {// 文本
				cmessage = new ChatMessage(MESSAGE_TYPE_TEXT.value(), false);
				cmessage.setRead(true);
				cmessage.setNotifyStatus(message.getNotifyStatus());


				if (TextUtils.equals(message.getEncodeFlag(), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));//加密 解密
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("1".equals(message.getBodyType())) {// 文件
				cmessage = new ChatMessage(MESSAGE_TYPE_FILE.value(), false);
				cmessage.setRead(true);


				if (TextUtils.equals(message.getEncodeFlag(), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					cmessage.setFileBody(AesCipher.decryptWithDefaultKey(message.getFileBody()));

					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setFileBody(AesCipher.decryptWithDefaultKey(message.getFileBody()));
				} else {
					cmessage.setContent(message.getBody());
					cmessage.setFileBody(message.getFileBody());
				}
			} else if ("2".equals(message.getBodyType())) {// 图片
				cmessage = new ChatMessage(MESSAGE_TYPE_IMAGE.value(), false);
				cmessage.setRead(true);

				if (TextUtils.equals(message.getEncodeFlag(), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getImgBody()));
					cmessage.setPicCompress(AesCipher.decryptWithDefaultKey(message.getImgCompress()));

					message.setImgBody(AesCipher.decryptWithDefaultKey(message.getImgBody()));
					message.setImgCompress(AesCipher.decryptWithDefaultKey(message.getImgCompress()));
				} else {
					cmessage.setContent(message.getImgBody());
					cmessage.setPicCompress(message.getImgCompress());
				}
			} else if ("3".equals(message.getBodyType())) {// 语音
				cmessage = new ChatMessage(MESSAGE_TYPE_VOICE.value(), false);
				cmessage.setRead(false);
				cmessage.setVoiceTime(message.getTime());

				if (message.getWalkieTalkie() != null) {
					cmessage.setWalkieTalkie(message.getWalkieTalkie());//1表示对讲
				} else {
					cmessage.setWalkieTalkie("");//默认非对讲
				}

				if (TextUtils.equals(message.getEncodeFlag(), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getTimeBody()));
					message.setTimeBody(AesCipher.decryptWithDefaultKey(message.getTimeBody()));
				} else {
					cmessage.setContent(message.getTimeBody());
				}
			} else if ("4".equals(message.getBodyType())) {// 群消息通知
				cmessage = new ChatMessage(MESSAGE_TYPE_MULTI_NOTICE.value(), false);
				cmessage.setRead(true);

				if (TextUtils.equals(message.getEncodeFlag(), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("9".equals(message.getBodyType())) {// 撤回
				cmessage = new ChatMessage(MESSAGE_TYPE_BACK.value(), false);
				cmessage.setRead(true);

				if (TextUtils.equals(message.getEncodeFlag(), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("13".equals(message.getBodyType())) {// 转发网页
				cmessage = new ChatMessage(MESSAGE_TYPE_FORWARD_WEB.value(), false);
				cmessage.setRead(true);
				if (TextUtils.equals(message.getEncodeFlag(), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("14".equals(message.getBodyType())) {// more
				cmessage = new ChatMessage(MESSAGE_TYPE_MORE.value(), false);
				cmessage.setRead(true);
				if (TextUtils.equals(message.getEncodeFlag(), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("15".equals(message.getBodyType())) {// emotion
				cmessage = new ChatMessage(MESSAGE_TYPE_EMOTION.value(), false);
				cmessage.setRead(true);
				if (TextUtils.equals(message.getEncodeFlag(), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("16".equals(message.getBodyType())) {// call state
				cmessage = new ChatMessage(MESSAGE_TYPE_CALL_STATE.value(), false);
				cmessage.setRead(true);
				if (TextUtils.equals(message.getEncodeFlag(), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("21".equals(message.getBodyType())) {// WORD chain
				cmessage = new ChatMessage(MESSAGE_TYPE_WORD_CHAIN.value(), false);
				cmessage.setRead(true);
				if (TextUtils.equals(message.getEncodeFlag(), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
				} else {
					cmessage.setContent(message.getBody());
				}
			} else if ("22".equals(message.getBodyType())) {// gif
				cmessage = new ChatMessage(MESSAGE_TYPE_GIF.value(), false);
				cmessage.setRead(true);
				if (TextUtils.equals(message.getEncodeFlag(), "1")) {
					cmessage.setContent(AesCipher.decryptWithDefaultKey(message.getImgBody()));
					message.setBody(AesCipher.decryptWithDefaultKey(message.getImgBody()));
				} else {
					cmessage.setContent(message.getImgBody());
				}
			} else {
				return;
			}
			cmessage.setId(message.getStanzaId());
			cmessage.setMsgContent(message.toString());
			cmessage.setMsgLineStatus("1");
			cmessage.setMsgStatus("2");
			cmessage.setmSendTime(message.getSendTime());
			cmessage.setDatetime(DateUtils.formatIsoToLocal(message.getSendTime()));

			String[] arr = from.split("/");
			String groupUserName = arr[0];
			String meUsername = AppPrefs.getEmpNo().toLowerCase();

			if (arr.length > 1) {
				// 取 to 中 @ 之前的部分作为自己的用户名
				String friendUsername2 = matcher.group(0);
				String newStr = friendUsername2.substring(0, friendUsername2.length() - 1);

				DebugLog.logErrorDefault("smack========MultiChatMessageListener====groupUserName========" + groupUserName.substring(0, groupUserName.indexOf("@")));

				cmessage.setFriendUsername(groupUserName.substring(0, groupUserName.indexOf("@")));
				cmessage.setMeUsername(newStr);

				cmessage.setMeNickname(meUsername);
				// 区分是自己发的还是好友发的
				String parts[] = message.getMoreMsg().split(",");

				if (parts.length >= 4) {
					cmessage.setFriendNickname(parts[1]);
					if (parts[0].equalsIgnoreCase(meUsername) && parts[3].equals("pc")) {
						cmessage.setMeSend(true);
					} else if (parts[0].equalsIgnoreCase(meUsername) && parts[3].equals("glasses")) {
						cmessage.setMeSend(true);
						cmessage.setFriendNickname("");
					} else if (parts[0].equalsIgnoreCase(meUsername) && parts[3].equals("app")) {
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
					if (meUsername.equalsIgnoreCase(parts[0])) {
						return;//过滤自己发的消息
					}
				}
			}
			cmessage.setMulti(true);

			if (!TextUtils.isEmpty(message.getJsonMsg())) {
				cmessage.setJsonMsg(message.getJsonMsg());
				DebugLog.logErrorDefault("smack========MultiChatMessageListener====content========" + message.getJsonMsg());
			}
			cmessage.setMoreMsg(message.getMoreMsg());
			DebugLog.logErrorDefault("smack========MultiChatMessageListener====content========" + cmessage.getContent());

			if ("0".equals(message.getBodyType())) {
				if (message.getNotifyStatus() != null && TextUtils.equals(message.getNotifyStatus(), "1")) {
					//判断是否重复
					if (ChatQueries.findMessageBySendTime(cmessage) == null) {
						ChatQueries.markMessagesRead(cmessage.getMeUsername(), cmessage.getFriendUsername());
					}
				}
			}
			if ("4".equals(message.getBodyType())) {
				if (cmessage.getContent().startsWith("{")) {
					LanguageTypeBeanCore JsonObject = f.a.a.a.parseObject(cmessage.getContent(), LanguageTypeBeanCore.class);
					String ChineseName = JsonObject.getChineseName();
					String[] parts = ChineseName.split(",");
					if (parts[0].equals("14") && parts.length >= 2) {
						ChatQueries.markMessagesNotified(cmessage.getMeUsername(), cmessage.getFriendUsername());
					} else if (parts[0].equals("15") && parts.length >= 2) {
						ChatQueries.markMessagesUnnotified(cmessage.getMeUsername(), cmessage.getFriendUsername());
					}
				}
			}
			if ("0".equals(message.getBodyType()) || "3".equals(message.getBodyType()) || "1".equals(message.getBodyType())
					|| "4".equals(message.getBodyType()) || "9".equals(message.getBodyType())
					|| "13".equals(message.getBodyType()) || "14".equals(message.getBodyType()) || "15".equals(message.getBodyType()) || "16".equals(message.getBodyType())
					|| "21".equals(message.getBodyType()) || "22".equals(message.getBodyType())) {// 非图片消息
				if ("9".equals(message.getBodyType())) {
					ChatMessage chatMessage = ChatQueries.findMessageBySendTime(cmessage);
					if (chatMessage.getMessageType() != MessageType.MESSAGE_TYPE_BACK.value()) {
						chatMessage.setMessageType(MessageType.MESSAGE_TYPE_BACK.value());
						ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
						n.a.a.c.c().l(cmessage);
					}
				} else {
					// 保存这个聊天记录
					long count = ChatServices.getInstance().getChatDatabase().insertMessage(cmessage);
					if (count != -1) {
						if ("3".equals(message.getBodyType()) && TextUtils.equals(message.getWalkieTalkie(), "1")) {//对讲消息不刷新会话
						} else {
							ChatRecordHelper.updateExistingRecord(cmessage);
						}
						n.a.a.c.c().l(cmessage);
					}
				}
			} else if ("2".equals(message.getBodyType())) {// 图片
				if (message.getImgCompress().endsWith(".jpg") || message.getImgCompress().endsWith(".png") || message.getImgCompress().endsWith(".jpeg")) {
					q.a.<Bitmap>a(subscriber -> {
						Bitmap bitmap = null;
						// 取到空图片时重试，最多 5 次；出现异常则不再重试
						for (int i = 0; i < 5; i++) {
							try {
								DebugLog.logErrorDefault("smack===UploadImgs=====2----" + i);
								URL imgUrl = new URL(message.getImgCompress());
								String protocol = imgUrl.getProtocol();
								if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
									break;
								}
								bitmap = BitmapFactory.decodeStream(imgUrl.openStream());
								if (bitmap != null) {
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}
						subscriber.c(bitmap);
						subscriber.b();
					})
							.v(q.n.a.c())
							.l(q.g.b.a.b())
							.u(new q.i.b<Bitmap>() {
								@Override
								public void call(Bitmap bitmap) {
								}
							});

					final ChatMessage messageCopy = cmessage;
					new Thread(new Runnable() {
						@Override
						public void run() {
							long count = ChatServices.getInstance().getChatDatabase().insertMessage(messageCopy);
							if (count != -1) {
								ChatRecordHelper.updateExistingRecord(messageCopy);

								n.a.a.c.c().l(messageCopy);
							}
						}
					}).start();
				} else if (message.getImgCompress().endsWith(".xxta")) {
					String compress = message.getImgCompress();
					a0 client = new a0();
					b0.a builder = new b0.a();
					String str = compress;
					builder.g(str); //添加url
					f_2 call = client.a(builder.a()); //创建Call 绑定请求信息
					final ChatMessage chatMessage = cmessage;
					call.E(new g_2() {
						@Override
						public void b(f_2 call, IOException e) {
							//请求失败 回调此方法
							e.printStackTrace();
							Log.i("DOWNLOAD", "download failed");
						}

						@Override
						public void a(f_2 call, d0 response) throws IOException {
							//请求成功 完成请求时 回调此方法

							InputStream is = null;
							byte[] buf = new byte[2048];
							int len = 0;
							FileOutputStream fos = null;
							// 储存下载文件的目录
							String savePath = FileUtils2.getStoragePath();

							String name = null;
							try {
								name = AppContextUtils.md5(chatMessage.getFriendUsername() + chatMessage.getDatetime());
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								is = response.c().c();
								File file = new File(savePath, name);
								fos = new FileOutputStream(file);
								while ((len = is.read(buf)) != -1) {
									fos.write(buf, 0, len);
								}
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
									String compress_pic_b64 = FileUtils2.readFileText(FileUtils2.getStoragePath() + name);

									//base64 转成图片
									Bitmap bitmap = BitmapUtils.base64ToBitmap(compress_pic_b64.substring(0, 19) + compress_pic_b64.substring(20));
									File file2 = new File(FileUtils2.getStoragePath() + name);
									try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file2))) {
										bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
										os.flush();
									} catch (IOException e) {
										e.printStackTrace();
									}
									chatMessage.setPicCompressBase(name);

									// 保存这个聊天记录
									ChatServices.getInstance().getChatDatabase().insertMessage(chatMessage);
									ChatRecordHelper.updateExistingRecord(chatMessage);
									n.a.a.c.c().l(chatMessage);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		} catch (Exception e) {
			DebugLog.logException(MultiChatMessageListener.class, "发送的消息格式不正确", e);
		}
	}
}
