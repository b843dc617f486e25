/*
 * greenDAO session that holds one DAO each for Contact, ChatRoom, ValidateContact, RecentContact
 * and Sms. The constructor works in stages. It copies every DAO's config and sets its identity
 * scope, then builds the DAOs against this session, then registers each one by entity class so the
 * session's generic entity calls can find it. clear() empties all five identity caches, and the
 * getters hand back the DAOs built once here.
 */
package com.galrevo.yizhen.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig contactDaoConfig;
    private final DaoConfig chatRoomDaoConfig;
    private final DaoConfig validateContactDaoConfig;
    private final DaoConfig recentContactDaoConfig;
    private final DaoConfig smsDaoConfig;

    private final ContactDao contactDao;
    private final ChatRoomDao chatRoomDao;
    private final ValidateContactDao validateContactDao;
    private final RecentContactDao recentContactDao;
    private final SmsDao smsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each DAO gets its own copy of the shared config, so the identity scope set here belongs
        // to this session only; a missing map entry makes get return null and the clone call throw
        // NullPointerException.
        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        // type picks the identity scope kind, such as a session-wide object cache or none.
        contactDaoConfig.initIdentityScope(type);

        chatRoomDaoConfig = daoConfigMap.get(ChatRoomDao.class).clone();
        chatRoomDaoConfig.initIdentityScope(type);

        validateContactDaoConfig = daoConfigMap.get(ValidateContactDao.class).clone();
        validateContactDaoConfig.initIdentityScope(type);

        recentContactDaoConfig = daoConfigMap.get(RecentContactDao.class).clone();
        recentContactDaoConfig.initIdentityScope(type);

        smsDaoConfig = daoConfigMap.get(SmsDao.class).clone();
        smsDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs are ready, each with its own config and this
        // session.
        contactDao = new ContactDao(contactDaoConfig, this);
        chatRoomDao = new ChatRoomDao(chatRoomDaoConfig, this);
        validateContactDao = new ValidateContactDao(validateContactDaoConfig, this);
        recentContactDao = new RecentContactDao(recentContactDaoConfig, this);
        smsDao = new SmsDao(smsDaoConfig, this);

        // registerDao maps entity classes to DAOs; AbstractDaoSession's generic insert, update,
        // delete and load calls look up the DAO here by the entity's class.
        registerDao(Contact.class, contactDao);
        registerDao(ChatRoom.class, chatRoomDao);
        registerDao(ValidateContact.class, validateContactDao);
        registerDao(RecentContact.class, recentContactDao);
        registerDao(Sms.class, smsDao);
    }
    
    /**
     * Empties every identity cache, so later loads build objects from database rows instead of
     * returning cached instances.
     */
    public void clear() {
        contactDaoConfig.getIdentityScope().clear();
        chatRoomDaoConfig.getIdentityScope().clear();
        validateContactDaoConfig.getIdentityScope().clear();
        recentContactDaoConfig.getIdentityScope().clear();
        smsDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO instance built in the constructor, never a new one.
     */
    public ContactDao getContactDao() {
        return contactDao;
    }

    public ChatRoomDao getChatRoomDao() {
        return chatRoomDao;
    }

    public ValidateContactDao getValidateContactDao() {
        return validateContactDao;
    }

    public RecentContactDao getRecentContactDao() {
        return recentContactDao;
    }

    public SmsDao getSmsDao() {
        return smsDao;
    }

}
