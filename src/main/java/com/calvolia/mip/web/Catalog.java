package com.calvolia.mip.web;

/**
 * 目录（组织机构）Action. RoleAction has it injected through setCatalog; nothing of it is called
 * there, so it has no members yet.
 */
public class Catalog {
}
