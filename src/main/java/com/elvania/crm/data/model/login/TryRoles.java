package com.elvania.crm.data.model.login;

/**
 * The trial sign-up reply: where the app goes next ("chooseRole").
 */
public class TryRoles {

    private String redirect;

    public String getRedirect() {
        return redirect;
    }

    @Override
    public String toString() {
        return "TryRoles{redirect=" + redirect + "}";
    }
}
