/*
 * Pairs a list of chat records with a CountDownLatch, so both travel as one object; each field
 * stays null until its setter runs.
 */
package com.zentaria.dallas_core.bean.msgbean;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ChatRecordList implements Serializable {

  private List<ChatRecord> chatRecordList;
  private CountDownLatch latch;

  /**
   * Returns the stored reference itself, not a copy.
   */
  public List<ChatRecord> getChatRecordList() {
    return chatRecordList;
  }

  public CountDownLatch getLatch() {
    return latch;
  }

  public void setChatRecordList(List<ChatRecord> chatRecordList) {
    this.chatRecordList = chatRecordList;
  }

  public void setLatch(CountDownLatch latch) {
    this.latch = latch;
  }
}
