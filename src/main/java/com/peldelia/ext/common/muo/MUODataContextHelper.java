/*
 * Builds a serializable multi-user data context around the virtual user object that MUOConfig
 * holds for a user type, so code can run as that virtual user.
 */
package com.peldelia.ext.common.muo;

import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.data.datacontext.IUserObject;
import com.peldelia.common.muo.impl.MUOConfig;

import java.io.Serializable;

/**
 * 以虚拟用户执行时的多用户对象上下文。
 */
public class MUODataContextHelper {

    private MUODataContextHelper() {
    }

    /**
     * 持有该类型虚拟用户的上下文；没有配置该类型的虚拟用户时返回null。
     */
    public static IMUODataContext getCustomMUO(String userType) {
        IUserObject userObject = MUOConfig.getInstance().getVirtualUserObject(userType);
        return userObject == null ? null : new UserMUODataContext(userObject);
    }

    private static class UserMUODataContext implements IMUODataContext, Serializable {

        private static final long serialVersionUID = 1L;

        private final IUserObject userObject;

        UserMUODataContext(IUserObject userObject) {
            this.userObject = userObject;
        }

        public IUserObject getUserObject() {
            return userObject;
        }

        @Override
        public Object clone() {
            try {
                // A shallow copy, so the clone shares the wrapped user object. The checked
                // exception is rethrown unchecked because this override declares none.
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
