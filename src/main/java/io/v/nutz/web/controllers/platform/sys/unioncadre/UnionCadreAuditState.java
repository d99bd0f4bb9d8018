package io.v.nutz.web.controllers.platform.sys.unioncadre;

/**
 * Audit state ids stored in union_cadre.auditStateId and joined to audit_state.stateId.
 */
public interface UnionCadreAuditState {
	int SCHOOL_UNION = 1200;
	int SCHOOL_UNION_FAIL = 1250;
	int SUCCESS = 1300;
}
