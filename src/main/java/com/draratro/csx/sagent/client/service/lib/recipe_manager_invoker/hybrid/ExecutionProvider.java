/*
 * Names the two sides a hybrid recipe run can execute on.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

enum ExecutionProvider {
    CLIENT_SIDE,
    REMOTO_SERVER
}
